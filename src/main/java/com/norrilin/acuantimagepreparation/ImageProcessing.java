/*
 * Wraps a native card-processing object (ZMiniCard) in static helpers that find a document in a
 * bitmap, crop it, and score the crop for sharpness, glare and moire. Each helper creates its own
 * ZMiniCard and releases it in a finally block, so no native state carries over between calls and
 * callers need no call order. Detection and cropping fill an Image with corner points, an
 * estimated dpi, an aspect ratio and flags. They report failure through its error field instead of
 * throwing. The scoring helpers return -1 sentinels on null input or failure, and the Detailed
 * variants pair a result with its elapsed wall-clock milliseconds.
 */
package com.norrilin.acuantimagepreparation;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

import com.norrilin.acuantcommon.helper.CardDetectorHelper;
import com.norrilin.acuantcommon.model.Image;
import com.norrilin.acuantcommon.type.ProcessingMode;
import com.norrilin.acuantimagepreparation.model.CroppingData;
import com.norrilin.acuantimagepreparation.model.DetectData;

import kotlin.Pair;

class ImageProcessing {
    /**
     * Long-side pixel targets passed to cropDocument: the larger for any non-id card type, the
     * smaller for id cards. Each divides to 600 dpi in calculateDPI, since 2952 / 4.92 = 600 and
     * 2024 / 3.37 ≈ 600.6, truncated to 600.
     */
    private final static int LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH = 2952;
    private final static int SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH = 2024;
    /**
     * Shared by detect and crop. Crop lowers its own copy to 300 in DataCapture mode.
     */
    private static final int minimumDPI = 600;

    /**
     * Euclidean distance truncated to an int, for example (0,0) to (3,4) gives 5.
     */
    private static int getDistance(Point a, Point b) {
        return (int)Math.sqrt(Math.pow((double) a.x - b.x, 2) + Math.pow((double) a.y - b.y, 2));
    }

    /**
     * Estimates the quadrilateral's size by averaging opposite edges, taking points as consecutive
     * corners. Edges 0-1 and 2-3 give one side and edges 1-2 and 3-0 give the other. With top 300,
     * bottom 302, left 200, right 198 it returns Size(301, 199); the long side is always put
     * first. Anything but four points yields 0 by 0.
     */
    private static Size getSize(Point[] points) {
        if (points != null && points.length == 4) {
            int top = getDistance(points[0], points[1]);
            int left = getDistance(points[1], points[2]);
            int bottom = getDistance(points[2], points[3]);
            int right = getDistance(points[3], points[0]);
            int width = (top + bottom) / 2;
            int height = (left + right) / 2;
            return width > height ? new Size(width, height) : new Size(height, width);
        } else {
            return new Size(0, 0);
        }
    }

    /**
     * Returns null instead of throwing, even on OutOfMemoryError, so callers must check the
     * result.
     */
    static Bitmap threshold(Bitmap source) {
        ZMiniCard mMiniCard = null;

        try {
            mMiniCard = new ZMiniCard();
            return mMiniCard.threshold(source);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }
    /**
     * A detectMrz score of exactly 1 is the only success. Then the region's corners are copied and
     * the image is marked as a passport; no bitmap is produced here, so cropMrz must follow with
     * the same DetectData and this Image.
     */
    static Image detectMrz(DetectData d){
        ZMiniCard mMiniCard = null;
        Image i = new Image();

        try {
            mMiniCard = new ZMiniCard();
            boolean cropped = false;

            int score = mMiniCard.detectMrz(d.image);
            if (score == 1) {
                i.points = mMiniCard.getDocumentRegion();
                i.isPassport = true;
                cropped = true;
            }

            // On failure the returned Image has no points and error -7, so callers test the error
            // rather than the points.
            if (!cropped) {
                i.error = new com.norrilin.acuantcommon.model.Error(-7);
                i.error.errorDescription = "Could not crop image";
                return i;
            }

            return i;

        } catch (OutOfMemoryError e) {
            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-8);
            i.error.errorDescription = e.getMessage();
            return i;
        } catch (Exception e) {

            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-7);
            i.error.errorDescription = e.getMessage();
            return i;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Crops to a fixed 1320 target only when detectMrz left four corners. Otherwise the Image
     * comes back unchanged, with no bitmap and no new error.
     */
    static Image cropMrz(DetectData d, Image i){
        ZMiniCard mMiniCard = null;

        try {
            mMiniCard = new ZMiniCard();
            if (i.points != null && i.points.length == 4) {
                i.image = mMiniCard.cropDocument(d.image, i.points, 1320);
            }
            return i;

        } catch (OutOfMemoryError e) {
            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-8);
            i.error.errorDescription = e.getMessage();
            return i;
        } catch (Exception e) {

            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-7);
            i.error.errorDescription = e.getMessage();
            return i;

        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Locates the document without cropping, so the dpi here comes from the corner geometry via
     * getSize rather than from a cropped bitmap.
     */
    static Image detect(DetectData d) {
        ZMiniCard mMiniCard = null;
        ZMiniCard.CardType cardType = ZMiniCard.CardType.none;
        boolean cropped = false;
        Image i = new Image();

        try {
            mMiniCard = new ZMiniCard();
            int score = mMiniCard.detectDocumentLight(d.image);

            // The region and type are read from the same ZMiniCard right after
            // detectDocumentLight, so they must be fetched before release in finally.
            if (score == 1) {
                i.points = mMiniCard.getDocumentRegion();
                ZMiniCard.CardType tempDocType = mMiniCard.getCardType();
                // only a recognised document type counts as a detection
                if (tempDocType != cardType)
                {
                    cardType = tempDocType;
                    cropped = true;
                }
            }

            if (!cropped) {
                i.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
                return i;
            }

            // calculate the dpi
            Size size = getSize(i.points);
            i.dpi = calculateDPI(size.getWidth(), size.getHeight(), cardType);

            // calculate aspect ratio
            i.aspectRatio = CardDetectorHelper.caculateAspectRatio(size.getWidth(), size.getHeight());
            i.isCorrectAspectRatio = isCorrectAspectRatio(i.aspectRatio, cardType);
            i.isPassport = cardType == ZMiniCard.CardType.passport;

            // A low-resolution result still carries points, dpi and ratio; the -21 error only
            // flags it, so callers must inspect error even when points are set.
            if (i.dpi < minimumDPI) {
                i.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
            }

            return i;
        } catch (OutOfMemoryError e) {
            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            i.error.errorDescription = e.getMessage();
            return i;
        } catch (Exception e) {

            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            i.error.errorDescription = e.getMessage();
            return i;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Detects and crops in one pass with a fresh ZMiniCard, producing the cropped bitmap plus dpi
     * and aspect ratio measured on that bitmap.
     */
    static Image crop(CroppingData d, ProcessingMode processingMode) {
        int minimumDPI = ImageProcessing.minimumDPI;
        if (processingMode == ProcessingMode.DataCapture){
            minimumDPI = 300;
        }

        ZMiniCard mMiniCard = null;
        Image i = new Image();
        // Defaults to id and is overwritten with the detected type once the score is 1.
        ZMiniCard.CardType cardType = ZMiniCard.CardType.id;

        try {
            mMiniCard = new ZMiniCard();
            boolean cropped = false;
            int score = mMiniCard.detectDocumentLight(d.image);

            if (score == 1) {
                i.points = mMiniCard.getDocumentRegion();
                cardType = mMiniCard.getCardType();
                cropped = true;
            }

            if (!cropped) {
                i.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
                return i;
            }

            // The target comes from the detected type and the orientation reported by ZMiniCard.
            // For example an id card reported as 1000 by 1400 gets about 0.714 × 2024 = 1445.
            int targetSize = getTargetWidth(cardType, mMiniCard.getTargetWidth(), mMiniCard.getTargetHeight());
            Bitmap croppedImage = mMiniCard.cropDocument(d.image, i.points, targetSize);

            int targetWidth = croppedImage.getWidth();
            int targetHeight = croppedImage.getHeight();
            if(cardType == ZMiniCard.CardType.passport){
                i.isPassport = true;
            }
            // calculate the dpi
            i.dpi = calculateDPI(targetWidth, targetHeight, cardType);
            // The bitmap is attached before the dpi check, so a low-resolution crop still returns
            // its image alongside error -21.
            i.image = croppedImage;

            // calculate aspect ratio
            i.aspectRatio = CardDetectorHelper.caculateAspectRatio(croppedImage.getWidth(), croppedImage.getHeight());
            i.isCorrectAspectRatio = isCorrectAspectRatio(i.aspectRatio, cardType);
            i.isPassport = cardType == ZMiniCard.CardType.passport;

            if (i.dpi < minimumDPI) {
                i.error = new com.norrilin.acuantcommon.model.Error(-21, "Low resolution image");
            }

            return i;
        } catch (OutOfMemoryError e) {
            // Only a bitmap already attached to the Image is recycled; a crop that failed before
            // attachment leaves nothing to free here.
            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-8, "Ran out of memory");
            i.error.errorDescription = e.getMessage();
            return i;
        } catch (Exception e) {

            if (i.image != null) {
                i.image.recycle();
            }
            i.error = new com.norrilin.acuantcommon.model.Error(-7, "Could not crop image");
            i.error.errorDescription = e.getMessage();
            return i;

        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Elapsed time covers the whole of crop, including creating and releasing the native object,
     * measured with the wall clock.
     */
    static Pair<Image, Long> cropDetailed(CroppingData d, ProcessingMode processingMode){
        long starttime = System.currentTimeMillis();
        Image i = crop(d, processingMode);
        long endtime = System.currentTimeMillis();
        return new Pair<>(i, endtime - starttime);
    }

    /**
     * Non-id types scale against 2952, id cards against 2024. Landscape input gets the full
     * constant, while portrait or square input gets it scaled by width / height: 1000 by 1400
     * against 2952 gives 2108 after truncation.
     */
    private static int getTargetWidth(ZMiniCard.CardType cardType, int width, int height){
        if (cardType != ZMiniCard.CardType.id) {
            if (width > height) {
                return LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH;
            } else {
                return (int) (((float) width / (float) height) * LARGE_DOCUMENT_TARGET_LONGSIDE_HIGH);
            }
        } else {
            if (width > height) {
                return SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH;
            } else {
                return (int) (((float) width / (float) height) * SMALL_DOCUMENT_TARGET_LONGSIDE_HIGH);
            }
        }

    }

    static Pair<Integer, Long> sharpnessScoreDetailed(Bitmap croppedImage){
        long starttime = System.currentTimeMillis();
        int sharpness = sharpnessScore(croppedImage);
        long endtime = System.currentTimeMillis();
        return new Pair<>(sharpness, endtime - starttime);
    }

    /**
     * Converts the native float to a percentage by truncation, so 0.837 becomes 83. Null input and
     * any Exception give -1, but an OutOfMemoryError is not caught here and propagates.
     */
    static int sharpnessScore(Bitmap croppedImage) {
        if(croppedImage == null){
            return -1;
        }
        ZMiniCard mMiniCard = null;
        try {
            mMiniCard = new ZMiniCard();
            float s = mMiniCard.sharpness(croppedImage);
            return (int) (s * 100f);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    static Pair<Integer, Long> glareScoreDetailed(Bitmap croppedImage){
        long starttime = System.currentTimeMillis();
        int glare = glareScore(croppedImage);
        long endtime = System.currentTimeMillis();
        return new Pair<>(glare, endtime - starttime);
    }

    static Pair<Pair<Integer, Integer>, Long> moireScoreDetailed(Bitmap croppedImage){
        long starttime = System.currentTimeMillis();
        Pair<Integer, Integer> moire = moireScore(croppedImage);
        long endtime = System.currentTimeMillis();
        return new Pair<>(moire, endtime - starttime);
    }

    /**
     * The pair starts as (-1, -1) and is only replaced by a successful moire call, so null input
     * and exceptions both return that sentinel pair.
     */
    static Pair<Integer, Integer> moireScore(Bitmap croppedImage){
        if(croppedImage == null){
            return new Pair<>(-1, -1);
        }
        ZMiniCard mMiniCard = null;
        Pair<Integer, Integer> result = new Pair<>(-1, -1);
        try {
            mMiniCard = new ZMiniCard();
            result = mMiniCard.moire(croppedImage);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Same scaling as sharpnessScore: the glare float times 100, truncated, with -1 for null input
     * or an Exception.
     */
    static int glareScore(Bitmap croppedImage) {
        if(croppedImage == null){
            return -1;
        }
        ZMiniCard mMiniCard = null;
        try {
            mMiniCard = new ZMiniCard();
            float s = mMiniCard.glare(croppedImage);
            return (int) (s * 100f);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;

        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }

    }

    /**
     * On an Exception the input bitmap is recycled before null is returned, so a caller getting
     * null must not reuse the bitmap it passed in.
     */
    static Bitmap resize(Bitmap image, int size) {
        ZMiniCard mMiniCard = null;

        try {
            mMiniCard = new ZMiniCard();
            return mMiniCard.resize(image, size);
        } catch (Exception e) {
            if(image != null){
                image.recycle();
            }
            return null;
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Returns the string "-1" if the native object cannot be created or queried.
     */
    static String getCvmlVersion() {
        ZMiniCard mMiniCard = null;
        try {
            mMiniCard = new ZMiniCard();
            return  mMiniCard.getCvmlVersion();
        }
        catch (Exception e) {
            return "-1";
        }
        finally {
            if (mMiniCard != null) {
                mMiniCard.release();
            }
        }
    }

    /**
     * Uses the longer side only, so orientation does not matter. Passports divide by 4.92 and
     * every other type by 3.37; a 2024-pixel id side gives 600, and a 1500-pixel passport side
     * gives 304.
     */
    private static int calculateDPI(int width, int height, ZMiniCard.CardType type) {
        int sideA = Math.max(width, height);

        double dpi = 0;
        if (type == ZMiniCard.CardType.id) {
            dpi = sideA / 3.37;
        } else if (type == ZMiniCard.CardType.passport) {
            dpi = sideA / 4.92;
        } else {
            dpi = sideA / 3.37;
        }

        return (int) dpi;
    }

    private static boolean isCorrectAspectRatio(float aspectRatio, ZMiniCard.CardType type) {
        // Inclusive bounds apply the same range whatever the card type: 1.25 and 1.75 both pass,
        // while 1.2 fails.
        return aspectRatio >= 1.25f && aspectRatio <= 1.75f;
    }

}

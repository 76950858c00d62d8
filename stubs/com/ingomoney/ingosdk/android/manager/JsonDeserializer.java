// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.manager;

public interface JsonDeserializer {
    <T> T deserializeJsonIntoType(String jsonString, Class<T> type);
}

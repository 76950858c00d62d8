// Stand-in for the Ingo SDK (check deposit), which no registry serves: see README.
package com.ingomoney.ingosdk.android.manager;

public interface JsonSerializer {
    String serializeJsonObject(Object object);
}

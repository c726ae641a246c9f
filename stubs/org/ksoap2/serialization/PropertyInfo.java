// Replacement of library ksoap2-android, written from its callers in this project: rux/ws/WSAsyncTask.java
// (setName, setValue, setType). One named argument of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}

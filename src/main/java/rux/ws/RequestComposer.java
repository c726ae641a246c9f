/*
 * Builds the XML text of one request. The constructor fixes the class and script and takes the
 * next id; the chained setters add the method, the indent flag, an optional target object and
 * named arguments. serialize writes a <request> element with the object first and the arguments in
 * the order they were added.
 */
package rux.ws;

import android.util.Log;

import java.util.ArrayList;

public class RequestComposer {
    /**
     * Shared by every composer; each new one takes the next value, so the first gets id 1.
     */
    static int lastId = 0;
    ArrayList args = new ArrayList();
    Tuple dis;
    String scriptPath;
    String className;
    String methodName;
    int id;
    boolean indent;

    public RequestComposer(String clazz, String script) {
        className = clazz;
        scriptPath = script;
        id = ++lastId;
    }

    public RequestComposer method(String method) {
        methodName = method;
        return this;
    }

    public RequestComposer indent(boolean b) {
        indent = b;
        return this;
    }

    public RequestComposer arg(String name, Object value) {
        // The key is always "arg", and the name goes into the Tuple's second slot, which
        // ParsedResponse fills with the type.
        args.add(new Tuple("arg",name,value));
        return this;
    }

    public RequestComposer object(Tuple obj) {
        if (obj!=null) {
            // A returned QnrData is sent as an argument, a "this" tuple is reused as is, and
            // anything else is rekeyed as "this"; a null object leaves the previous target in
            // place.
            if ("return".equals(obj.getKey()) && obj.getType().equals("rux.bom.QnrData")) {
                dis = new Tuple("arg",obj.getType(),obj.getValue());
            }
            else if ("this".equals(obj.getKey())) {
                dis = obj;
            }
            else {
                dis = new Tuple("this",obj.getType(),obj.getValue());
            }
        }
        return this;
    }

    public String serialize() throws Exception {
        // The class and method are required, while the script is optional.
        if (className==null) throw new Exception("RequestComposer: class name not specified");
        if (methodName==null) throw new Exception("RequestComposer: method name not specified");
        StringBuilder sb = new StringBuilder();
        sb.append("<request id='").append(id).append("'");
        if (scriptPath != null) sb.append(" script='").append(scriptPath).append("'");
        sb.append(" class='").append(className).append("'");
        sb.append(" method='").append(methodName).append("'");
        if (indent) sb.append(" indent='true'");
        sb.append(">\n");
        if (dis != null) dis.serialize(sb,1);
        int i,len;
        for (i=0, len = args.size(); i < len; i++) ((Tuple)args.get(i)).serialize(sb,1);
        sb.append("</request>");
        // Logs the full request text under the tag "sb" before returning it.
        Log.d("sb", sb.toString());
        return sb.toString();
    }
}

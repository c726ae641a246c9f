/*
 * Records a modification stamp per question key; getQtnModified is true only when the stored stamp
 * equals the given one, so unset or reset questions read false.
 */
package rux.misc;

import java.util.Map;
import java.util.TreeMap;

public class QnrState {
    private Map<String, Long> qtnModified = new TreeMap<String, Long>();

    public boolean getQtnModified(long modified, String question){

        Long ret = qtnModified.get(question);

        if(ret == null || ret.longValue() != modified)
            return false;

        return true;
    }

    public void setQtnModified(long modified, String question){

        qtnModified.put(question, modified);
    }

    public void resetQtnModified(String question){

        qtnModified.remove(question);
    }
}

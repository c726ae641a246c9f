package rux.ws;

import java.util.Map;
import java.util.TreeMap;

/**
 * Symbols are interned by name in a shared table.<br/>
 * Each symbol has a name and an escape flag. The flag indicates surrounding delimiters.
 * If true it means use ${name}, else use $name for string representation.
 * This distinction ensures that string representation will not accidentally incorporate
 * subsequent characters if desired substitution name is followed by characters that
 * are valid identifier characters inside the java programming language.
 */
public class Symbol implements Comparable {
    /**
     * One Symbol per name, shared by every caller of define.
     */
    protected static final Map table = new TreeMap();

    protected String name;
    protected boolean escape;  // means surrounding delimiters are ${}

    private Symbol(String name, boolean validate) {
        this.name = name;
        // Names that are not Java identifiers get braces, e.g. "a-b" prints ${a-b} while "ab"
        // prints $ab; an empty name is escaped.
        if (validate) escape = !validIdName(name);
    }

    private static boolean validIdName(String n) {
        int len;
        if ((len = n.length()) == 0) return false;
        if (!Character.isJavaIdentifierStart(n.charAt(0))) return false;
        for (int i = 1; i < len; i++) if (!Character.isJavaIdentifierPart(n.charAt(i))) return false;
        return true;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes the shared instance, so every holder of this symbol sees the new form.
     */
    public void setEscape(boolean b) {
        escape = b;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public static Symbol define(String name) {
        Symbol e = (Symbol) table.get(name);
        if (e == null) table.put(name,e = new Symbol(name,true));
        return e;
    }

    /**
     * Symbols already handed out remain; a later define of the same name makes a new, distinct
     * instance.
     */
    public static void undefine(String name) {
        table.remove(name);
    }

    public static boolean isDefined(String name) {
        return table.containsKey(name);
    }

    public String toString() {
        return escape ? ("$" + '{' + name + '}') : ("$" + name);
    }

    /**
     * A non-Symbol is ordered by class name; null throws.
     */
    public int compareTo(Object o) {
        if (o instanceof Symbol) return name.compareTo(((Symbol) o).name);
        else return getClass().getName().compareTo(o.getClass().getName());
    }
}

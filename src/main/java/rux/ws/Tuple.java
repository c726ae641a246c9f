/*
 * A typed value node holding a key, a type name and a value, used to build and write trees of
 * data. The constructor passes each value through convert, so scalars are stored as Long, Double,
 * Character, Boolean, Date or Symbol, and unparsable text becomes null. Composite tuples hold a
 * List of child tuples, or a Map of child tuples keyed by each child's own key. Accessors return
 * 0, false, "", null or nullTuple instead of throwing when the value does not fit. toString walks
 * the tree through serializeAux and writes tab-indented tags, with formatVal escaping each
 * attribute value.
 */
package rux.ws;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rux.bom.QtnData;
import rux.misc.Util;

public class Tuple  {

	public static final String INT_TYPE = "int";
	public static final String LONG_TYPE = "int";
	public static final String STRING_TYPE = "string";
	public static final String REAL_TYPE = "real";
	public static final String CHAR_TYPE = "char";
	public static final String BOOLEAN_TYPE = "boolean";
	public static final String DATE_TYPE = "date";
	public static final String SYMBOL_TYPE = "symbol";
	public static final String LIST_TYPE = "list";
	public static final String VECTOR_TYPE = "vector";
	public static final String MAP_TYPE = "map";
	public static final String VAGUE_TYPE = "vague";
	
	/**
	 * A single shared sentinel returned by lookups that miss and by appendElem and insertElem, so
	 * calling setValue or setKey on it changes it for every holder.
	 */
	public static final Tuple nullTuple = new Tuple(null,null,null);
	protected Object key;
	protected String type;
	protected Object value;

    /**
     * For example, new Tuple("n", "int", "12") stores Long 12, while new Tuple("n", "int", "x")
     * stores null.
     */
    public Tuple (Object k, String typ, Object val) {
       key = k;
       type = typ;
       value = convert (val, typ);
   }
   
   public static Tuple createListTuple(){
	   return new Tuple(null, LIST_TYPE, new ArrayList());
   }
   
   public static Tuple createVectorTuple(){
	   return new Tuple(null, VECTOR_TYPE, new ArrayList());
   }
   
   public static Tuple createMapTuple(){
	   return new Tuple(null, MAP_TYPE, new TreeMap());
   }

   /**
    * The class name becomes the type and the value is a TreeMap, so isClassObj is true unless the
    * name is "map" or starts with "map(".
    */
   public static Tuple createClassObjectTuple(String classType){
	   return new Tuple(null, classType, new TreeMap());
   }

   public Object getKey(){
       return key;
   }

   public void setKey(Object k){
       key = k;
   }

   public String getType(){
	   if (type == null){
		   return VAGUE_TYPE;
	   } else {
		   return type;
	   }
   }
   
   public Object getValue(){
       return value;
   }

   /**
    * The empty list made for a null value is new on each call, so adding to it does not change
    * this tuple; a non-ArrayList value throws ClassCastException.
    */
   public ArrayList getArray(){
       if (value == null){
           return new ArrayList<Tuple>();
       }
       return ((ArrayList)value);
   }

   public void setValue (Object val){
       value = val;
   }

   /**
    * Only a Long counts, which is what convert produces for "int"; an Integer set through setValue
    * gives 0.
    */
   public long getIntVal(){
       if (value instanceof Long){
           return ((Long)value) ;
       }
       return 0;
   }

   public void setStringType(String typ){
       type = typ;
   }

   public double getRealVal(){
       if (value instanceof Double){
           return ((Double)value) ;
       }
       return 0.0;
   }

   public char getCharVal(){
       if (value instanceof Character){
           return ((Character)value) ;
       }
       return 0;
   }

   public boolean getBooleanVal(){
       if (value instanceof Boolean){
           return ((Boolean)value) ;
       }
       return false;
   }

   public String getStringVal(){
       if (value == null) {
          return "";
       }
       return String.valueOf(value);
   }

   public Symbol getSymbolVal(){
       if (value instanceof Symbol){
           return ((Symbol)value) ;
       }
       return null;
   }
     
   public Date getDateVal(){
       if (value instanceof Date){
           return ((Date)value) ;
       }
       return null;
   }
   
   /**
    * A value that is not a Date gives null.
    */
   public String getDateStringFormat() throws ParseException{
	   if (value instanceof Date){
		   return Util.DATE_DATABASE_FORMAT.format(value) ;
	   }
	   return null;
   }
   
   public String getDateStringFormatOkQtn() throws ParseException{
	   if (value instanceof Date){
		   return Util.DATE_DATABASE_FORMAT_ENGLISH.format(value) ;
	   }
	   return null;
   }
   
   /**
    * An empty string counts as null, but a string of spaces does not.
    */
   public boolean isNull(){
       if (value == null){
          return true;
       }
       if (value instanceof String) {
          return (((String)value).length()==0);
       }
       return false;
   }

   public boolean isArray(){
       // Accepts "vector" and "list", or a parameterised name such as "vector(int)"; type must be
       // non-null because indexOf is called on it.
       return (VECTOR_TYPE.equals(type) || type.indexOf("vector(") == 0 || LIST_TYPE.equals(type)) ;
   }

   public boolean isMap(){
       return (MAP_TYPE.equals(type) || type.indexOf("map(") == 0);
   }

   /**
    * A class object is a map-valued tuple whose type name is not a map type.
    */
   public boolean isClassObj(){
       return (!isMap() && value instanceof Map) ;
   }

   public boolean isComposite(){
       return (value instanceof List || value instanceof Map);
   }

   public int countElems(){
       if (value instanceof List ) {
          return ((List)value).size();
       } else if (value instanceof Map){
          return ((Map)value).size();
       }
       return 0;
   }

   /**
    * An index outside the list, or a value that is not a list, gives nullTuple; for example index
    * 3 on a three-element list.
    */
   public Tuple getElemByIndex(int idx){
	   Tuple tuple = nullTuple;
       if (value instanceof List ) {
    	   List<Tuple> list = (List<Tuple>)value;
    	   if (idx >= 0 && idx < list.size() ){
    		   tuple = list.get(idx);
    	   }
       }
       return tuple;
   }

   public Tuple getElemByKey(Object key){
       if (value instanceof Map ) {
           Tuple tuple=  (Tuple)((Map)value).get(key);
           if (tuple!=null) return tuple;
       }
       return nullTuple;
   }

   /**
    * A value that is not a list is left unchanged, and the result is always nullTuple.
    */
   public Tuple appendElem(Tuple elem){
       if (value instanceof List ) {
           ((List)value).add(elem);
       }
       return nullTuple;
   }

   /**
    * List.add throws IndexOutOfBoundsException when idx is below 0 or above the size.
    */
   public Tuple insertElem(int idx, Tuple elem){
       if (value instanceof List ) {
           ((List)value).add(idx,elem);
       }
       return nullTuple;
   }

   /**
    * The element is stored under its own key and replaces any earlier element with an equal key;
    * in the TreeMap from createMapTuple keys must be mutually comparable and non-null.
    */
   public Tuple putElem(Tuple elem){
       if (value instanceof Map ) {
           ((Map)value).put(elem.getKey(), elem);
           return elem;
       }
       return nullTuple;
   }

    /* Converts val to the representation used for the given type name;
     * returns null for null input or when the conversion fails.
     */
    public static Object convert(Object val, String typ ) {
        Object newVal = null;
        try {
            // The literal text "null" is treated the same as a null value.
            if (val == null || "null".equals(val) ){
                val = null;
            } else if (STRING_TYPE.equals(typ)) {
                newVal = val;
            } else if (SYMBOL_TYPE.equals(typ)) {
                newVal = Symbol.define(val.toString());
            } else if (INT_TYPE.equals(typ)) {
                // A Long passes through; text is parsed, so "42" gives 42L, while "4.2" throws and
                // ends as null.
                newVal = val instanceof Long? val: Long.parseLong(val.toString());
            } else if (REAL_TYPE.equals(typ)) {
                newVal = val instanceof Double? val: Double.parseDouble(val.toString());
            } else if (CHAR_TYPE.equals(typ)) {
                // Only the first character is kept; empty text throws and ends as null.
                newVal = val instanceof Character? val: Character.valueOf(val.toString().charAt(0));
            } else if (BOOLEAN_TYPE.equals(typ)) {
                // Any text other than "true" in any case gives false without an exception.
                newVal = val instanceof Boolean? val: Boolean.parseBoolean(val.toString());
            } else if (DATE_TYPE.equals(typ)) {
            	newVal = val instanceof Date? val: Util.DATE_TIME_MACHINE_FORMAT.parse(val.toString());
            } else if (VAGUE_TYPE.equals(typ)) {
                newVal = val;
            } else {
                 // Unknown type names, including list, map, vector and class names, keep the value
                 // as given.
                 newVal = val;
            }
        } catch (Exception e){
        }
        // Any exception inside the chain leaves newVal null, so a failed conversion cannot be told
        // apart from a null input.
        return newVal;
    }
    
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	serialize(sb, 0);
    	return sb.toString();
    }
    
    public void serialize(StringBuilder sb, int ident){
    	serializeAux(sb, ident, 0);
    }
    /**
     * The mode picks the tag: SEQ_ELEM and MAP_ELEM write "elem", and every other mode writes the
     * key.
     */
    public static final int UNSPECIFIED = 0;
    public static final int RETURN_OR_THIS = 1;
    public static final int SEQ_ELEM = 2;
    public static final int MAP_ELEM = 3;
    public static final int OBJ_FIELD = 4;
    protected void serializeAux(StringBuilder sb, int ident, int modo){
    	indent(sb, ident);
    	// sequence and map elements are written with the tag "elem"
    	Object k = (modo == SEQ_ELEM || modo == MAP_ELEM)? "elem": key;
    	// A BomTuple value is written like a class object, using the Map held by its getTuple().
    	if (value instanceof List || value instanceof Map || value instanceof BomTuple){
    		sb.append('<').append(k).append(" type=\"").append(type).append("\">\n");
    		if (value instanceof List){
    			for (Tuple tuple : ((List<Tuple>)value)){
    				tuple.serializeAux(sb, ident+1, SEQ_ELEM);
    			}
    		} else if (isMap()){
    			for (Tuple tuple : ((Map<Object,Tuple>)value).values()){
    				tuple.serializeAux(sb, ident+1, MAP_ELEM);
    			}
    		} else {
    			Map<String,Tuple> mapa;
    			if (value instanceof BomTuple) {
    				mapa = (Map<String,Tuple>)(((BomTuple)value).getTuple().getValue());
    			} else {
    				mapa = (Map<String,Tuple>)value;
    			}
    			// When the type field holds QtnData.INFO_QTN and subType holds QtnData.IMAGE_QTN,
    			// imageData is blanked in the live map, so the tuple loses that data once it is
    			// written; subType and imageData must then be present.
    			if (mapa.get("type") != null && mapa.get("type").getValue() == QtnData.INFO_QTN 
    					&& mapa.get("subType").getValue() == QtnData.IMAGE_QTN){
                    Tuple imageData = mapa.get("imageData");
                    imageData.setValue("");
                    mapa.put("imageData", imageData);
    			}
    			for (Tuple tuple : mapa.values()){
    				tuple.serializeAux(sb, ident+1, OBJ_FIELD);
    			}
    		}
    		indent(sb, ident);
    		sb.append("</").append(k).append('>');
    	} else {
    		// A leaf is written as a self-closing tag, such as <n type="int" value="5"/>; a map
    		// entry adds its key, as in <elem keytype="string" key="a" type="int" value="5"/>.
    		sb.append('<').append(k);
    		if (modo == MAP_ELEM){
    			String tipo = getType(key);
    			sb.append(" keytype=\"").append(tipo).append("\" key=");
    			formatVal(sb, key, tipo);
    		}
    		sb.append(" type=\"").append(type).append('"');
    			sb.append(" value=");
    			formatVal(sb, value, this.type).append("/>");
    	}
    	sb.append('\n');
    }
    
    protected static void indent(StringBuilder sb, int ident){
    	for (int i=0; i< ident; i++){
    		sb.append('\t');
    	}
    }
    
    /**
     * Writes v as a quoted attribute value: null, or an empty string for any type but string,
     * becomes "null", and dates use the machine format that convert parses.
     */
    public static StringBuilder formatVal(StringBuilder sb, Object v, String tipo){
    	sb.append('"');
    	if (v == null || ("".equals(v) && !STRING_TYPE.equals(tipo)) ){
    		sb.append("null");
		} else {
			if (v instanceof Date){
				sb.append(Util.DATE_TIME_MACHINE_FORMAT.format((Date)v));
			} else {
				String str = v.toString();
				// Fast path when there is no markup and either no ampersand or text that already
				// holds "&quot", taken as escaped; only quotes and apostrophes are replaced. E.g.
				// a"b becomes a&quot;b.
				if ((str.contains("&quot") || str.indexOf('&') < 0) && str.indexOf('<') < 0 && str.indexOf('>') < 0){
					str = str.replace("\"", "&quot;").replace("'", "&apos;");
					sb.append(str);
				} else {
        			// The character loop escapes &, <, > and double quotes one at a time.
        			int len = str.length();
        			for (int i=0; i<len ; i++){
        				char c = str.charAt(i);
        				switch (c){
        					case '&': sb.append("&amp;"); break;
        					case '"': sb.append("&quot;");break; 
        					case '\'': sb.append("'");break;  
        					case '<': sb.append("&lt;");break;
        					case '>': sb.append("&gt;");break;
        					default: sb.append(c); break;
        				}
        			}
				}
    		}
    	}
    	sb.append('"');
    	return sb;
    }
    
    /**
     * Infers the type name for a map key from its Java class; anything else, including Integer, is
     * reported as string.
     */
    protected static String getType(Object obj){
    	if (obj instanceof Long){
    		return INT_TYPE;
    	} else if (obj instanceof Double){
    		return REAL_TYPE;
    	} else if (obj instanceof Character){
    			return CHAR_TYPE;
    	} else if (obj instanceof Boolean){
    		return BOOLEAN_TYPE;
    	} else if (obj instanceof Date){
    		return DATE_TYPE;
    	} else if (obj instanceof Symbol){
    		return SYMBOL_TYPE;
    	} else { // default
    		return STRING_TYPE;
    	}
    }



}

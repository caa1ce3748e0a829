/*
 * Carries one IDSSL900A SFE type code as an unsigned-byte LLRP field and converts it to and from
 * its symbolic name. The constructors and setters accept an int, a name, a decoded bit list or an
 * XML element, check it against the six codes 0 to 5, and throw IllegalArgumentException on any
 * other value. encodeXML emits the name from toString as element text, and the Element constructor
 * feeds that text back through the String constructor, so XML output reads back to the same code.
 * The name and value tables in getValue, getName, isValidName and isValidValue must list the same
 * six entries to keep that round trip intact.
 */
package org.llrp.ltk.generated.custom.enumerations;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

public class ThingMagicCustomIDSSFEType extends UnsignedByte implements
		LLRPEnumeration 
{
/**
 * The six codes are contiguous from 0 to 5, so any value above 5 or below 0 is rejected.
 */
public static final int IDSSL900A_SFE_RANG = 0;

public static final int IDSSL900A_SFE_SETI = 1;

public static final int IDSSL900A_SFE_EXT1 = 2;

public static final int IDSSL900A_SFE_EXT2 = 3;

public static final int IDSSL900A_SFE_AUTORANGEDISABLE = 4;

public static final int IDSSL900A_SFE_VERIFYSENSORID = 5;

 Logger logger = Logger.getLogger(ThingMagicCustomIDSSFEType.class);

   public ThingMagicCustomIDSSFEType(int value) 
   {
      // super(value) runs first, as Java requires, and the check follows; for example, 6 throws
      // and the half-built object is discarded.
      super(value);
      if (!isValidValue(value))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSSFEType(String name) 
   {
      // The exact-case comparison in isValidName runs before getValue, so the case-insensitive
      // matching in getValue never widens what this constructor accepts.
      if (!isValidName(name))
         throw new IllegalArgumentException("Name not allowed");
      this.value = getValue(name);
      // The no-argument superclass constructor ran implicitly, so the unsigned flag is set here
      // explicitly.
      this.signed = false;
   }

   public ThingMagicCustomIDSSFEType(LLRPBitList list) 
   {
      // decodeBinary fills the value from the bit list, and only then is the number checked
      // against the six codes.
      decodeBinary(list);
      if (!isValidValue(super.toInteger().intValue()))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSSFEType(Element xmlElement) 
   {
      // Goes through the String constructor, so the text must be an exact upper-case name with no
      // surrounding whitespace.
      this(xmlElement.getText());
   }

   public final void set(String name) 
   {
      // A null name throws NullPointerException from isValidName rather than
      // IllegalArgumentException.
      if (!isValidName(name))
         throw new IllegalArgumentException("name not allowed");
      this.value = getValue(name);
   }

   public final void set(int value) 
   {
      // Rejects, for example, 6, and keeps the previous value.
      if (!isValidValue(value))
         throw new IllegalArgumentException("value not allowed");
      else
         this.value = value;
   }

   public Content encodeXML(String name, Namespace namespace) 
   {
      Element result = new Element(name, namespace);
      // Writes the name rather than the digit, so a value of 4 appears as
      // IDSSL900A_SFE_AUTORANGEDISABLE.
      result.setContent(new Text(this.toString()));
      return result;
   }

   public String toString() 
   {
      return getName(super.toInteger().intValue());
   }

   public boolean isValidValue(int val) 
   {
      switch (val) 
      {
         case IDSSL900A_SFE_RANG :
            return true;
         case IDSSL900A_SFE_SETI :
            return true;
         case IDSSL900A_SFE_EXT1 :
            return true;
         case IDSSL900A_SFE_EXT2 :
            return true;
         case IDSSL900A_SFE_AUTORANGEDISABLE :
            return true;
         case IDSSL900A_SFE_VERIFYSENSORID :
            return true;
         default :
            return false;
      }
   }

   public final int getValue(String name) 
   {
      // Ignores case and falls through to -1 for unknown text; "idssl900a_sfe_ext1" gives 2.
      if (name.equalsIgnoreCase("IDSSL900A_SFE_RANG"))
         return IDSSL900A_SFE_RANG;
      if (name.equalsIgnoreCase("IDSSL900A_SFE_SETI"))
         return IDSSL900A_SFE_SETI;
      if (name.equalsIgnoreCase("IDSSL900A_SFE_EXT1"))
         return IDSSL900A_SFE_EXT1;
      if (name.equalsIgnoreCase("IDSSL900A_SFE_EXT2"))
         return IDSSL900A_SFE_EXT2;
      if (name.equalsIgnoreCase("IDSSL900A_SFE_AUTORANGEDISABLE"))
         return IDSSL900A_SFE_AUTORANGEDISABLE;
      if (name.equalsIgnoreCase("IDSSL900A_SFE_VERIFYSENSORID"))
         return IDSSL900A_SFE_VERIFYSENSORID;
      return -1;
   }

   public final String getName(int value) 
   {
      if (IDSSL900A_SFE_RANG == value)
         return "IDSSL900A_SFE_RANG";
      if (IDSSL900A_SFE_SETI == value)
         return "IDSSL900A_SFE_SETI";
      if (IDSSL900A_SFE_EXT1 == value)
         return "IDSSL900A_SFE_EXT1";
      if (IDSSL900A_SFE_EXT2 == value)
         return "IDSSL900A_SFE_EXT2";
      if (IDSSL900A_SFE_AUTORANGEDISABLE == value)
         return "IDSSL900A_SFE_AUTORANGEDISABLE";
      if (IDSSL900A_SFE_VERIFYSENSORID == value)
         return "IDSSL900A_SFE_VERIFYSENSORID";

      // Reached for any code outside 0 to 5, which toString then returns as the empty string.
      return "";
   }

   public boolean isValidName(String name) 
   {
      if (name.equals("IDSSL900A_SFE_RANG"))
         return true;
      if (name.equals("IDSSL900A_SFE_SETI"))
         return true;
      if (name.equals("IDSSL900A_SFE_EXT1"))
         return true;
      if (name.equals("IDSSL900A_SFE_EXT2"))
         return true;
      if (name.equals("IDSSL900A_SFE_AUTORANGEDISABLE"))
         return true;
      if (name.equals("IDSSL900A_SFE_VERIFYSENSORID"))
         return true;

      return false;
   }

   /**
    * Static, so it hides UnsignedByte.length and reports the plain unsigned-byte field size.
    */
   public static int length() 
   {
      return UnsignedByte.length();
   }

   private final String getName(BigInteger value) 
   {
      // The narrowing keeps only the low 32 bits, so 4294967301 becomes 5 and names
      // IDSSL900A_SFE_VERIFYSENSORID.
      logger.warn("ThingMagicCustomIDSSFEType must convert BigInteger " + value
         + " to Integer value " + value.intValue());
      return getName(value.intValue());
   }

   private final boolean isValidValue(BigInteger value) 
   {
      // Validates the narrowed int, so 4294967297 becomes 1 and is accepted.
      logger.warn("ThingMagicCustomIDSSFEType must convert BigInteger " + value
         + " to Integer value " + value.intValue());
      return isValidValue(value.intValue());
   }
}

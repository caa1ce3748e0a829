/*
 * Carries one IDSSL900A sensor type as an unsigned-byte LLRP field and translates it to and from
 * its symbolic name. All four constructors and both set methods accept only the codes 0 to 3 and
 * throw IllegalArgumentException otherwise. encodeXML writes the name returned by toString, and
 * the Element constructor reads it back through the String constructor, so XML output round-trips.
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

public class ThingMagicCustomIDSSensorType extends UnsignedByte implements
		LLRPEnumeration 
{
/**
 * Four contiguous codes, 0 to 3, form the complete valid range checked by isValidValue.
 */
public static final int IDSSL900A_SENSOR_TEMP = 0;

public static final int IDSSL900A_SENSOR_EXT1 = 1;

public static final int IDSSL900A_SENSOR_EXT2 = 2;

public static final int IDSSL900A_SENSOR_BATTV = 3;

 Logger logger = Logger.getLogger(ThingMagicCustomIDSSensorType.class);

   public ThingMagicCustomIDSSensorType(int value) 
   {
      // The superclass receives the value before the check; 4 still throws, so the caller gets no
      // object.
      super(value);
      if (!isValidValue(value))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSSensorType(String name) 
   {
      // The exact-case check means "IDSSL900A_Sensor_Temp" throws, and a null name throws
      // NullPointerException.
      if (!isValidName(name))
         throw new IllegalArgumentException("Name not allowed");
      this.value = getValue(name);
      // This constructor runs the no-argument superclass constructor, so it sets the unsigned flag
      // itself.
      this.signed = false;
   }

   public ThingMagicCustomIDSSensorType(LLRPBitList list) 
   {
      // The number is decoded first, then checked, so a decoded 7 is rejected after reading.
      decodeBinary(list);
      if (!isValidValue(super.toInteger().intValue()))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSSensorType(Element xmlElement) 
   {
      // The element text is not trimmed, so padding around the name fails the check.
      this(xmlElement.getText());
   }

   public final void set(String name) 
   {
      if (!isValidName(name))
         throw new IllegalArgumentException("name not allowed");
      this.value = getValue(name);
   }

   public final void set(int value) 
   {
      // A failed check leaves the old value in place.
      if (!isValidValue(value))
         throw new IllegalArgumentException("value not allowed");
      else
         this.value = value;
   }

   public Content encodeXML(String name, Namespace namespace) 
   {
      Element result = new Element(name, namespace);
      result.setContent(new Text(this.toString()));
      return result;
   }

   public String toString() 
   {
      // Gives the empty string for a code without a name.
      return getName(super.toInteger().intValue());
   }

   public boolean isValidValue(int val) 
   {
      switch (val) 
      {
         case IDSSL900A_SENSOR_TEMP :
            return true;
         case IDSSL900A_SENSOR_EXT1 :
            return true;
         case IDSSL900A_SENSOR_EXT2 :
            return true;
         case IDSSL900A_SENSOR_BATTV :
            return true;
         default :
            return false;
      }
   }

   public final int getValue(String name) 
   {
      // Case-insensitive, with -1 for unknown text; "idssl900a_sensor_battv" gives 3.
      if (name.equalsIgnoreCase("IDSSL900A_SENSOR_TEMP"))
         return IDSSL900A_SENSOR_TEMP;
      if (name.equalsIgnoreCase("IDSSL900A_SENSOR_EXT1"))
         return IDSSL900A_SENSOR_EXT1;
      if (name.equalsIgnoreCase("IDSSL900A_SENSOR_EXT2"))
         return IDSSL900A_SENSOR_EXT2;
      if (name.equalsIgnoreCase("IDSSL900A_SENSOR_BATTV"))
         return IDSSL900A_SENSOR_BATTV;
      return -1;
   }

   public final String getName(int value) 
   {
      if (IDSSL900A_SENSOR_TEMP == value)
         return "IDSSL900A_SENSOR_TEMP";
      if (IDSSL900A_SENSOR_EXT1 == value)
         return "IDSSL900A_SENSOR_EXT1";
      if (IDSSL900A_SENSOR_EXT2 == value)
         return "IDSSL900A_SENSOR_EXT2";
      if (IDSSL900A_SENSOR_BATTV == value)
         return "IDSSL900A_SENSOR_BATTV";

      return "";
   }

   public boolean isValidName(String name) 
   {
      if (name.equals("IDSSL900A_SENSOR_TEMP"))
         return true;
      if (name.equals("IDSSL900A_SENSOR_EXT1"))
         return true;
      if (name.equals("IDSSL900A_SENSOR_EXT2"))
         return true;
      if (name.equals("IDSSL900A_SENSOR_BATTV"))
         return true;

      return false;
   }

   public static int length() 
   {
      // Static, so it hides UnsignedByte.length and keeps the same field size.
      return UnsignedByte.length();
   }

   private final String getName(BigInteger value) 
   {
      // intValue keeps the low 32 bits, so 4294967298 narrows to 2 and names
      // IDSSL900A_SENSOR_EXT2.
      logger
         .warn("ThingMagicCustomIDSSensorType must convert BigInteger " + value
            + " to Integer value " + value.intValue());
      return getName(value.intValue());
   }

   private final boolean isValidValue(BigInteger value) 
   {
      // Checks the narrowed int, so 4294967296 becomes 0 and passes.
      logger
         .warn("ThingMagicCustomIDSSensorType must convert BigInteger " + value
            + " to Integer value " + value.intValue());
      return isValidValue(value.intValue());
   }
}

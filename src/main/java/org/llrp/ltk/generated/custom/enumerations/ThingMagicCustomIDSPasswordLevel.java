/*
 * Carries one IDSSL900A password level as an unsigned-byte LLRP field and translates it to and
 * from its name. The int, bit-list, name and XML constructors, and both set methods, check against
 * the four defined codes and throw IllegalArgumentException on anything else. encodeXML writes the
 * name that toString returns, and the Element constructor parses that text through the String
 * constructor, so XML written here is read back to the same code.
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

public class ThingMagicCustomIDSPasswordLevel extends UnsignedByte implements
		LLRPEnumeration 
{
/**
 * The four codes run from 0 to 3 with no gaps, so isValidValue accepts exactly that range.
 */
public static final int IDSSL900A_PASSWORD_NOTALLOWED = 0;

public static final int IDSSL900A_PASSWORD_SYSTEM = 1;

public static final int IDSSL900A_PASSWORD_APPLICATION = 2;

public static final int IDSSL900A_PASSWORD_MEASUREMENT = 3;

 Logger logger = Logger.getLogger(ThingMagicCustomIDSPasswordLevel.class);

   public ThingMagicCustomIDSPasswordLevel(int value) 
   {
      // The value is handed to the superclass before validation; 4 still throws, so no object
      // reaches the caller.
      super(value);
      if (!isValidValue(value))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSPasswordLevel(String name) 
   {
      // isValidName compares case-sensitively, so only the exact upper-case names pass, and a null
      // name fails with NullPointerException.
      if (!isValidName(name))
         throw new IllegalArgumentException("Name not allowed");
      this.value = getValue(name);
      // The implicit no-argument superclass constructor ran here, so the unsigned flag is set by
      // this constructor.
      this.signed = false;
   }

   public ThingMagicCustomIDSPasswordLevel(LLRPBitList list) 
   {
      // The bit list is decoded before the check, so an out-of-range byte such as 9 is read first
      // and then rejected.
      decodeBinary(list);
      if (!isValidValue(super.toInteger().intValue()))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSPasswordLevel(Element xmlElement) 
   {
      // Whitespace around the element text is not trimmed and makes the name check fail.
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
      // On failure the stored value is left as it was.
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
      // An undefined code yields the empty string rather than an exception.
      return getName(super.toInteger().intValue());
   }

   public boolean isValidValue(int val) 
   {
      switch (val) 
      {
         case IDSSL900A_PASSWORD_NOTALLOWED :
            return true;
         case IDSSL900A_PASSWORD_SYSTEM :
            return true;
         case IDSSL900A_PASSWORD_APPLICATION :
            return true;
         case IDSSL900A_PASSWORD_MEASUREMENT :
            return true;
         default :
            return false;
      }
   }

   public final int getValue(String name) 
   {
      // Case-insensitive, unlike isValidName, and returns -1 for an unknown name; for example,
      // "idssl900a_password_system" gives 1.
      if (name.equalsIgnoreCase("IDSSL900A_PASSWORD_NOTALLOWED"))
         return IDSSL900A_PASSWORD_NOTALLOWED;
      if (name.equalsIgnoreCase("IDSSL900A_PASSWORD_SYSTEM"))
         return IDSSL900A_PASSWORD_SYSTEM;
      if (name.equalsIgnoreCase("IDSSL900A_PASSWORD_APPLICATION"))
         return IDSSL900A_PASSWORD_APPLICATION;
      if (name.equalsIgnoreCase("IDSSL900A_PASSWORD_MEASUREMENT"))
         return IDSSL900A_PASSWORD_MEASUREMENT;
      return -1;
   }

   public final String getName(int value) 
   {
      if (IDSSL900A_PASSWORD_NOTALLOWED == value)
         return "IDSSL900A_PASSWORD_NOTALLOWED";
      if (IDSSL900A_PASSWORD_SYSTEM == value)
         return "IDSSL900A_PASSWORD_SYSTEM";
      if (IDSSL900A_PASSWORD_APPLICATION == value)
         return "IDSSL900A_PASSWORD_APPLICATION";
      if (IDSSL900A_PASSWORD_MEASUREMENT == value)
         return "IDSSL900A_PASSWORD_MEASUREMENT";

      return "";
   }

   public boolean isValidName(String name) 
   {
      if (name.equals("IDSSL900A_PASSWORD_NOTALLOWED"))
         return true;
      if (name.equals("IDSSL900A_PASSWORD_SYSTEM"))
         return true;
      if (name.equals("IDSSL900A_PASSWORD_APPLICATION"))
         return true;
      if (name.equals("IDSSL900A_PASSWORD_MEASUREMENT"))
         return true;

      return false;
   }

   public static int length() 
   {
      // A static method, so it hides rather than overrides UnsignedByte.length and gives the same
      // field size.
      return UnsignedByte.length();
   }

   private final String getName(BigInteger value) 
   {
      // intValue keeps the low 32 bits, so 4294967298 narrows to 2 and names
      // IDSSL900A_PASSWORD_APPLICATION.
      logger
         .warn("ThingMagicCustomIDSPasswordLevel must convert BigInteger "
         + value
         + " to Integer value " + value.intValue());
      return getName(value.intValue());
   }

   private final boolean isValidValue(BigInteger value) 
   {
      // Warns and then checks the narrowed int, so 4294967296 becomes 0 and passes.
      logger
         .warn("ThingMagicCustomIDSPasswordLevel must convert BigInteger "
         + value
         + " to Integer value " + value.intValue());
      return isValidValue(value.intValue());
   }
}

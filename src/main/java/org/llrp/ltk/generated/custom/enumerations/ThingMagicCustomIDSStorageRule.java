/*
 * Carries one IDSSL900A storage rule, 0 or 1, as an unsigned-byte LLRP field and converts it to
 * and from its name. The int, name, bit-list and XML constructors and both setters check the code
 * and throw IllegalArgumentException for anything else. encodeXML writes the name from toString,
 * which the Element constructor reads back through the String constructor.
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

public class ThingMagicCustomIDSStorageRule extends UnsignedByte implements
		LLRPEnumeration 
{
/**
 * Only 0 and 1 are defined, so any other byte, 2 to 255, fails every check.
 */
public static final int IDSSL900A_STORAGERULE_NORMAL = 0;

public static final int IDSSL900A_STORAGERULE_ROLLING = 1;

 Logger logger = Logger.getLogger(ThingMagicCustomIDSStorageRule.class);

   public ThingMagicCustomIDSStorageRule(int value) 
   {
      // The value reaches the superclass before validation, but 2 still throws, so no object is
      // returned.
      super(value);
      if (!isValidValue(value))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSStorageRule(String name) 
   {
      // The name must match exactly in case, and a null name throws NullPointerException.
      if (!isValidName(name))
         throw new IllegalArgumentException("Name not allowed");
      this.value = getValue(name);
      // The no-argument superclass constructor ran implicitly, so the unsigned flag is set here.
      this.signed = false;
   }

   public ThingMagicCustomIDSStorageRule(LLRPBitList list) 
   {
      // The byte is decoded before the check, so a decoded 2 is rejected afterwards.
      decodeBinary(list);
      if (!isValidValue(super.toInteger().intValue()))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSStorageRule(Element xmlElement) 
   {
      // The text is used as-is, so whitespace around the name makes the check fail.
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
      // A rejected value leaves the stored rule unchanged.
      if (!isValidValue(value))
         throw new IllegalArgumentException("value not allowed");
      else
         this.value = value;
   }

   public Content encodeXML(String name, Namespace namespace) 
   {
      Element result = new Element(name, namespace);
      // Writes IDSSL900A_STORAGERULE_ROLLING for 1 rather than the digit.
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
         case IDSSL900A_STORAGERULE_NORMAL :
            return true;
         case IDSSL900A_STORAGERULE_ROLLING :
            return true;
         default :
            return false;
      }
   }

   public final int getValue(String name) 
   {
      // Ignores case and returns -1 for unknown text, although the callers above check isValidName
      // first.
      if (name.equalsIgnoreCase("IDSSL900A_STORAGERULE_NORMAL"))
         return IDSSL900A_STORAGERULE_NORMAL;
      if (name.equalsIgnoreCase("IDSSL900A_STORAGERULE_ROLLING"))
         return IDSSL900A_STORAGERULE_ROLLING;
      return -1;
   }

   public final String getName(int value) 
   {
      if (IDSSL900A_STORAGERULE_NORMAL == value)
         return "IDSSL900A_STORAGERULE_NORMAL";
      if (IDSSL900A_STORAGERULE_ROLLING == value)
         return "IDSSL900A_STORAGERULE_ROLLING";

      // Returned for any code other than 0 or 1.
      return "";
   }

   public boolean isValidName(String name) 
   {
      if (name.equals("IDSSL900A_STORAGERULE_NORMAL"))
         return true;
      if (name.equals("IDSSL900A_STORAGERULE_ROLLING"))
         return true;

      return false;
   }

   public static int length() 
   {
      // Static, so it hides UnsignedByte.length and keeps the plain unsigned-byte field size.
      return UnsignedByte.length();
   }

   private final String getName(BigInteger value) 
   {
      // intValue keeps the low 32 bits, so 4294967297 narrows to 1 and names
      // IDSSL900A_STORAGERULE_ROLLING.
      logger
         .warn("ThingMagicCustomIDSStorageRule must convert BigInteger "
            + value + " to Integer value " + value.intValue());
      return getName(value.intValue());
   }

   private final boolean isValidValue(BigInteger value) 
   {
      // The narrowed int is what gets checked, so 4294967296 becomes 0 and passes.
      logger
         .warn("ThingMagicCustomIDSStorageRule must convert BigInteger "
            + value + " to Integer value " + value.intValue());
      return isValidValue(value.intValue());
   }
}

/*
 * Carries one IDSSL900A logging-form code as an unsigned-byte LLRP field and translates it to and
 * from its symbolic name. Every way in (an int, a name, a decoded bit list or an XML element)
 * checks the code against the six listed values and throws IllegalArgumentException otherwise, so
 * a constructed object holds 0, 1, 3, 5, 6 or 7. XML output writes the name from toString, and the
 * Element constructor reads that same name back through the String constructor, so the two
 * round-trip. getValue, getName, isValidValue and isValidName are the shared lookup tables behind
 * these checks and encoders.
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

public class ThingMagicCustomIDSLoggingForm extends UnsignedByte implements
		LLRPEnumeration 
{
/**
 * Codes 2 and 4 are not defined, so isValidValue rejects them and getName maps them to the empty
 * string.
 */
public static final int IDSSL900A_LOGGINGFORM_DENSE = 0;

public static final int IDSSL900A_LOGGINGFORM_OUTOFLIMITS = 1;

public static final int IDSSL900A_LOGGINGFORM_LIMITSCROSSING = 3;

public static final int IDSSL900A_LOGGINGFORM_IRQ1 = 5;

public static final int IDSSL900A_LOGGINGFORM_IRQ2 = 6;

public static final int IDSSL900A_LOGGINGFORM_IRQ1IRQ2 = 7;

 /**
  * An instance field, so each object asks log4j for the logger when it is built; log4j returns the
  * same logger for the same class name.
  */
 Logger logger = Logger.getLogger(ThingMagicCustomIDSLoggingForm.class);

   public ThingMagicCustomIDSLoggingForm(int value) 
   {
      // The superclass receives the value before the check runs, but an invalid value such as 2
      // still throws, so the caller never gets the object.
      super(value);
      if (!isValidValue(value))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSLoggingForm(String name) 
   {
      // The check is case-sensitive, so a lower-case name throws here even though getValue alone
      // would accept it; a null name throws NullPointerException from equals.
      if (!isValidName(name))
         throw new IllegalArgumentException("Name not allowed");
      this.value = getValue(name);
      // This path runs the implicit no-argument superclass constructor instead of super(value),
      // and it sets the unsigned flag itself.
      this.signed = false;
   }

   public ThingMagicCustomIDSLoggingForm(LLRPBitList list) 
   {
      // The byte is decoded first and validated afterwards, so a wire value of 4 is read and then
      // rejected.
      decodeBinary(list);
      if (!isValidValue(super.toInteger().intValue()))
         throw new IllegalArgumentException("Value not allowed");
   }

   public ThingMagicCustomIDSLoggingForm(Element xmlElement) 
   {
      // The element text must equal a name exactly, so surrounding whitespace makes isValidName
      // fail and throws.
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
      // A rejected value leaves the current value unchanged.
      if (!isValidValue(value))
         throw new IllegalArgumentException("value not allowed");
      else
         this.value = value;
   }

   public Content encodeXML(String name, Namespace namespace) 
   {
      Element result = new Element(name, namespace);
      // The text is the symbolic name, not the number: a value of 3 is written as
      // IDSSL900A_LOGGINGFORM_LIMITSCROSSING.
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
         case IDSSL900A_LOGGINGFORM_DENSE :
            return true;
         case IDSSL900A_LOGGINGFORM_OUTOFLIMITS :
            return true;
         case IDSSL900A_LOGGINGFORM_LIMITSCROSSING :
            return true;
         case IDSSL900A_LOGGINGFORM_IRQ1 :
            return true;
         case IDSSL900A_LOGGINGFORM_IRQ2 :
            return true;
         case IDSSL900A_LOGGINGFORM_IRQ1IRQ2 :
            return true;
         default :
            return false;
      }
   }

   public final int getValue(String name) 
   {
      // Matching ignores case, so "idssl900a_loggingform_irq2" gives 6, and an unknown name gives
      // -1; the constructors and set(String) check isValidName first, so they never store -1.
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_DENSE"))
         return IDSSL900A_LOGGINGFORM_DENSE;
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_OUTOFLIMITS"))
         return IDSSL900A_LOGGINGFORM_OUTOFLIMITS;
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_LIMITSCROSSING"))
         return IDSSL900A_LOGGINGFORM_LIMITSCROSSING;
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_IRQ1"))
         return IDSSL900A_LOGGINGFORM_IRQ1;
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_IRQ2"))
         return IDSSL900A_LOGGINGFORM_IRQ2;
      if (name.equalsIgnoreCase("IDSSL900A_LOGGINGFORM_IRQ1IRQ2"))
         return IDSSL900A_LOGGINGFORM_IRQ1IRQ2;
      return -1;
   }

   public final String getName(int value) 
   {
      if (IDSSL900A_LOGGINGFORM_DENSE == value)
         return "IDSSL900A_LOGGINGFORM_DENSE";
      if (IDSSL900A_LOGGINGFORM_OUTOFLIMITS == value)
         return "IDSSL900A_LOGGINGFORM_OUTOFLIMITS";
      if (IDSSL900A_LOGGINGFORM_LIMITSCROSSING == value)
         return "IDSSL900A_LOGGINGFORM_LIMITSCROSSING";
      if (IDSSL900A_LOGGINGFORM_IRQ1 == value)
         return "IDSSL900A_LOGGINGFORM_IRQ1";
      if (IDSSL900A_LOGGINGFORM_IRQ2 == value)
         return "IDSSL900A_LOGGINGFORM_IRQ2";
      if (IDSSL900A_LOGGINGFORM_IRQ1IRQ2 == value)
         return "IDSSL900A_LOGGINGFORM_IRQ1IRQ2";

      return "";
   }

   public boolean isValidName(String name) 
   {
      if (name.equals("IDSSL900A_LOGGINGFORM_DENSE"))
         return true;
      if (name.equals("IDSSL900A_LOGGINGFORM_OUTOFLIMITS"))
         return true;
      if (name.equals("IDSSL900A_LOGGINGFORM_LIMITSCROSSING"))
         return true;
      if (name.equals("IDSSL900A_LOGGINGFORM_IRQ1"))
         return true;
      if (name.equals("IDSSL900A_LOGGINGFORM_IRQ2"))
         return true;
      if (name.equals("IDSSL900A_LOGGINGFORM_IRQ1IRQ2"))
         return true;

      return false;
   }

   /**
    * Static, so it hides UnsignedByte.length rather than overriding it, and reports the same
    * encoded size as a plain unsigned byte.
    */
   public static int length() 
   {
      return UnsignedByte.length();
   }

   private final String getName(BigInteger value) 
   {
      // BigInteger.intValue keeps only the low 32 bits, so 4294967297 narrows to 1 and names
      // IDSSL900A_LOGGINGFORM_OUTOFLIMITS; the warning records every such narrowing.
      logger
         .warn("ThingMagicCustomIDSLoggingForm must convert BigInteger "
         + value
         + " to Integer value " + value.intValue());
      return getName(value.intValue());
   }

   private final boolean isValidValue(BigInteger value) 
   {
      logger
         .warn("ThingMagicCustomIDSLoggingForm must convert BigInteger "
         + value
         + " to Integer value " + value.intValue());
      // The same low-32-bit narrowing applies before the check, so 4294967299 becomes 3 and is
      // accepted.
      return isValidValue(value.intValue());
   }
}

package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p/>
 * [Gen2 T4 Param]
 * <py>
 * This parameter carries the Gen2 T4 parameter value.
 * </py>
 * 
 * <p/>
 * <b>LLRP Proprietary Parameter Details</b>
 * <ul>
 * <li> Category - parameter </li>
 * <li> TypeName - Custom </li>
 * <li> Vendor - 26554 </li>
 * <li> Subtype - 162 </li>
 * </ul>
 * 
 * 
 */

public class Gen2T4Param
	extends Custom
{
	/**
	 * [t4ParamValue]
	 * <py>
	 * Gen2 T4 parameter value
	 * </py>
	 * 
	 */
	protected UnsignedInteger t4ParamValue;

	/**
	 * [customList]
	 * <py>
	 * 0 or more Custom parameters
	 * </py>
	 * 
	 */
	private List<Custom> customList;

	/**
	 * Subtype of this custom parameter.
	 * 
	 */
	public static final int PARAMETER_SUBTYPE = 162;

	/**
	 * Logger for this class.
	 * 
	 */
	private static final Logger LOGGER = Logger.getLogger(Gen2T4Param.class);

	/**
	 * Starts with an empty nested list, so encoding a parameter built this way adds no nested
	 * Custom parameters, and the vendor and subtype already identify it.
	 */
	public Gen2T4Param()
	{
		customList = new LinkedList<Custom>();

		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor of Gen2T4Param using DOM Element.
	 * 
	 * @param element
	 *            DOM element to create an instance from
	 * @throws InvalidLLRPMessageException
	 *             the encoded binary data is invalid according to LLRP
	 */
	public Gen2T4Param(Element element)
		throws InvalidLLRPMessageException
	{

		customList = new LinkedList<Custom>();

		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * Encodes the generic Custom back to bits and decodes them again, so the input must carry this
	 * vendor and subtype. The nested list stays null until decodeBinarySpecific assigns it.
	 */
	public Gen2T4Param(Custom custom)
	{
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor of custom parameter Gen2T4Param from binary encoded data.
	 * 
	 * @param binary
	 *            binary encoded data
	 */
	public Gen2T4Param(LLRPBitList binary)
	{
		decodeBinary(binary);
	}

	/**
	 * Encodes the parameter fields from vendorIdentifier and
	 * parameterSubtype onward to binary data.
	 *
	 * @return LLRPBitList encoded representation
	 */
	public LLRPBitList encodeBinarySpecific()
	{
		// The field order is fixed: vendor (32 bits), subtype (32 bits), t4ParamValue (32 bits),
		// then any nested Custom parameters. decodeBinarySpecific reads back in this same order.
		LLRPBitList resultBits = new LLRPBitList();

		if (this.vendorIdentifier == null)
		{
			LOGGER.warn(" vendorIdentifier not set");
		}
		// The null checks above only log, so a missing field ends in a NullPointerException on
		// this line and not in a controlled error.
		resultBits.append(vendorIdentifier.encodeBinary());
		if (this.parameterSubtype == null)
		{
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (this.t4ParamValue == null)
		{
			LOGGER.warn(" t4ParamValue not set");
		}
		resultBits.append(t4ParamValue.encodeBinary());
		if (this.customList == null)
		{
			LOGGER.info(" customList not set");
		}
		// A null customList is logged but still iterated, so setCustomList(null) makes binary
		// encoding throw. The XML path skips it instead.
		for (Custom field : customList)
		{
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	/**
	 * Encodes the parameter fields to XML in the thingmagic namespace.
	 *
	 * @return Content encoded representation
	 */
	public Content encodeXML(String name, Namespace namespace)
	{
		namespace = Namespace
			.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		Element element = new Element(name, namespace);

		if (t4ParamValue == null)
		{
			LOGGER.warn(" t4ParamValue not set");
			// XML encoding requires t4ParamValue and throws MissingParameterException when it is
			// unset. Binary encoding only logs a warning for the same case.
			throw new MissingParameterException(" t4ParamValue not set");
		}
		element.addContent(t4ParamValue.encodeXML("T4ParamValue", namespace));
		if (customList == null)
		{
			LOGGER.info("customList not set");
		} else
		{
			for (Custom field : customList)
			{
				// The element name is the class name with its package prefix removed. For example,
				// a plain Custom is written as "Custom", which matches what decodeXML looks up.
				element.addContent(field
					.encodeXML(field.getClass().getName()
						.replaceAll(field.getClass().getPackage().getName()
							+ ".", ""), namespace));
			}
		}
		return element;
	}

	/**
	 * Sets parameter fields from binary encoded data, starting with
	 * vendorIdentifier and parameterSubtype.
	 *
	 * @param binary
	 *            LLRPBitList
	 */
	protected void decodeBinarySpecific(LLRPBitList binary)
	{
		int position = 0;
		int tempLength = 0;
		vendorIdentifier = new UnsignedInteger(binary.subList(position,
			UnsignedInteger.length()));
		position += UnsignedInteger.length();

		parameterSubtype = new UnsignedInteger(binary.subList(position,
			UnsignedInteger.length()));

		position += UnsignedInteger.length();

		tempLength = UnsignedInteger.length();
		t4ParamValue = new UnsignedInteger(binary.subList(position, tempLength));
		position += tempLength;
		customList = new LinkedList<Custom>();
		// Everything after the three 32-bit fields is read as a sequence of TLV Custom parameters,
		// so at least 96 bits must be present before this loop starts.
		while (position < binary.length())
		{

			// The TLV header puts the type in bits 6 to 15 and the 16-bit length in bytes in bits
			// 16 to 31. For example, a length of 12 gives 12 * 8 = 96 bits.
			int subTypePos = position + 6;
			int subTypeLength = 10;
			SignedShort subType = new SignedShort(binary.subList(subTypePos,
				subTypeLength));

			int lengthPos = position + 16;
			int lengthFieldLength = 16;
			UnsignedShort length = new UnsignedShort(binary.subList(lengthPos,
				lengthFieldLength));
			short parameterLength = length.toShort();
			// The mask reads the length as unsigned, so 0xFFFF becomes 65535 bytes and not -1.
			tempLength = (parameterLength & 0xFFFF) * 8;
			if (tempLength == 0)
			{
				// A zero length would never advance the position, so the loop would spin forever
				// on the same bits.
				throw new IllegalArgumentException(
					"custom parameter with length 0 at bit " + position);
			}
			// nested custom parameters are decoded and kept
			customList.add(new Custom(binary.subList(position, tempLength)));
			// Each nested parameter is added to customList, so getCustomList() returns them
			// after a binary decode.
			position += tempLength;
		}
	}

	/**
	 * Set the fields of this from XML DOM
	 * 
	 * @param element
	 *            element to be decoded
	 * @throws InvalidLLRPMessageException
	 *             if the decoding of xml fails in any way
	 */
	public void decodeXML(Element element)
		throws InvalidLLRPMessageException
	{

		// A missing T4ParamValue child leaves t4ParamValue unchanged, so a later encodeXML throws.
		Element temp = element.getChild("T4ParamValue",
				element.getNamespace());
		if (temp != null)
		{
			t4ParamValue = new UnsignedInteger(temp);
		}
		// The list is replaced rather than appended to, so decoding twice does not duplicate
		// entries.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",
				element.getNamespace());
		if ((tempList != null) && !tempList.isEmpty())
		{
			for (Element e : tempList)
			{
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		} else
		{
			LOGGER.info("Gen2T4Param misses non optional parameter of type customList");
		}
	}

	/**
	 * Setter for field t4ParamValue.
	 * 
	 * @param t4ParamValue
	 *            UnsignedInteger to be set
	 */
	public void setT4ParamValue(UnsignedInteger t4ParamValue)
	{
		this.t4ParamValue = t4ParamValue;
	}

	/**
	 * Setter for field customList.
	 * 
	 * @param customList
	 *            List<Custom> to be set
	 */
	public void setCustomList(List<Custom> customList)
	{
		this.customList = customList;
	}

	/**
	 * Getter for field t4ParamValue.
	 * 
	 * @return t4ParamValue UnsignedInteger
	 */
	public UnsignedInteger getT4ParamValue()
	{
		return this.t4ParamValue;
	}

	/**
	 * Getter for field customList.
	 * 
	 * @return customList List<Custom>
	 */
	public List<Custom> getCustomList()
	{
		return this.customList;
	}

	/**
	 * List add method for optional, repeating parameter to list customList.
	 * 
	 * @param customList
	 *            Custom to be set
	 */
	public void addToCustomList(Custom customList)
	{
		if (this.customList == null)
		{
			this.customList = new LinkedList<Custom>();
		}
		this.customList.add(customList);
	}

	/**
	 * Returns the length of the fields of this instance in bits.
	 *
	 * @return Integer length
	 */
	public static Integer length()
	{
		// This always returns 0, which is not the real encoded size in bits.
		int length = 0;
		return length;
	}

	/**
	 * Returns the name of the parameter.
	 *
	 * @return String
	 */
	public String getName()
	{
		return "$parameter.Name";
	}
}

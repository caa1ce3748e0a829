package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p/>
 * 
 * <py>
 * ISO18K6B Parameters
 * </py>
 * 
 * <p/>
 * <b>LLRP Proprietary Parameter Details</b>
 * <ul>
 * <li> Category - parameter </li>
 * <li> TypeName - Custom </li>
 * <li> Vendor - 26554 </li>
 * <li> Subtype - 71 </li>
 * </ul>
 * 
 * 
 */

public class ISO18K6BCustomParameters
	extends Custom
{
	/**
	 * [ThingMagicISO180006BDelimiter]
	 * <py/>
	 * 
	 */
	private ThingMagicISO180006BDelimiter thingMagicISO180006BDelimiter;

	/**
	 * [ThingMagicISO18K6BModulationDepth]
	 * <py/>
	 * 
	 */
	private ThingMagicISO18K6BModulationDepth thingMagicISO18K6BModulationDepth;

	/**
	 * [ThingMagicISO18K6BLinkFrequency]
	 * <py/>
	 * 
	 */
	private ThingMagicISO18K6BLinkFrequency thingMagicISO18K6BLinkFrequency;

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
	public static final int PARAMETER_SUBTYPE = 71;

	/**
	 * Logger for this class.
	 * 
	 */
	private static final Logger LOGGER = Logger
		.getLogger(ISO18K6BCustomParameters.class);

	/**
	 * Starts with an empty nested list and no optional children. Those stay null until they are
	 * set or decoded.
	 */
	public ISO18K6BCustomParameters()
	{
		customList = new LinkedList<Custom>();

		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor of ISO18K6BCustomParameters using DOM Element.
	 * 
	 * @param element
	 *            DOM element to create an instance from
	 * @throws InvalidLLRPMessageException
	 *             the encoded binary data is invalid according to LLRP
	 */
	public ISO18K6BCustomParameters(Element element)
		throws InvalidLLRPMessageException
	{

		customList = new LinkedList<Custom>();

		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * Encodes the generic Custom back to bits and decodes them again, so the input must carry this
	 * vendor and subtype.
	 */
	public ISO18K6BCustomParameters(Custom custom)
	{
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor of custom parameter ISO18K6BCustomParameters from binary
	 * encoded data.
	 * 
	 * @param binary
	 *            binary encoded data
	 */
	public ISO18K6BCustomParameters(LLRPBitList binary)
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
		LLRPBitList resultBits = new LLRPBitList();

		if (this.vendorIdentifier == null)
		{
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (this.parameterSubtype == null)
		{
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		// Each optional child is appended only when it is set, in this order: delimiter,
		// modulation depth, link frequency. decodeBinarySpecific expects them in this same order.
		if (this.thingMagicISO180006BDelimiter != null)
		{
			LOGGER.info(" thingMagicISO180006BDelimiter not set");
			resultBits.append(thingMagicISO180006BDelimiter.encodeBinary());
		}
		if (this.thingMagicISO18K6BModulationDepth != null)
		{
			LOGGER.info(" thingMagicISO18K6BModulationDepth not set");
			resultBits.append(thingMagicISO18K6BModulationDepth.encodeBinary());
		}
		if (this.thingMagicISO18K6BLinkFrequency != null)
		{
			LOGGER.info(" thingMagicISO18K6BLinkFrequency not set");
			resultBits.append(thingMagicISO18K6BLinkFrequency.encodeBinary());
		}
		if (this.customList == null)
		{
			LOGGER.info(" customList not set");
		}
		// A null customList is logged but still iterated, so setCustomList(null) makes binary
		// encoding throw.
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

		if (thingMagicISO180006BDelimiter == null)
		{
			LOGGER.info("thingMagicISO180006BDelimiter not set");
		} else
		{
			// The XML element name is the child's simple class name, which matches the names
			// decodeXML looks up.
			element.addContent(thingMagicISO180006BDelimiter.encodeXML(
				thingMagicISO180006BDelimiter.getClass().getSimpleName(),
				namespace));
		}
		if (thingMagicISO18K6BModulationDepth == null)
		{
			LOGGER.info("thingMagicISO18K6BModulationDepth not set");
		} else
		{
			element.addContent(thingMagicISO18K6BModulationDepth.encodeXML(
				thingMagicISO18K6BModulationDepth.getClass().getSimpleName(),
				namespace));
		}
		if (thingMagicISO18K6BLinkFrequency == null)
		{
			LOGGER.info("thingMagicISO18K6BLinkFrequency not set");
		} else
		{
			element.addContent(thingMagicISO18K6BLinkFrequency.encodeXML(
				thingMagicISO18K6BLinkFrequency.getClass().getSimpleName(),
				namespace));
		}
		if (customList == null)
		{
			LOGGER.info("customList not set");
		} else
		{
			for (Custom field : customList)
			{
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

		// align next parameter to its type, length is decoded when needed
		if (position < binary.length())
		{
			SignedShort subType;
			// A set first bit marks TV encoding: the type is the next 7 bits, and the size comes
			// from the matched class's fixed length(). A clear bit marks TLV encoding, where the
			// length field is given in bytes.
			if (binary.get(position) == true)
			{ // TV encoding 

				// compute subType directly from TV encoded parameter
				subType = new SignedShort(binary.subList(position + 1, 7));
			} else
			{ // TLV encoding

				// determine the subType and the length of it
				int subTypePos = position + 6;
				int subTypeLength = 10;
				subType = new SignedShort(binary.subList(subTypePos,
					subTypeLength));

				// determine the length of the parameter, using knowledge of the
				// location of the length
				int lengthPos = subTypePos + subTypeLength;
				int lengthFieldLength = UnsignedShort.length();
				UnsignedShort length = new UnsignedShort(binary.subList(
					lengthPos, lengthFieldLength));
				short parameterLength = length.toShort();
				// The unsigned byte length is converted to bits. For example, a length of 10 gives
				// 80 bits.
				tempLength = (parameterLength & 0xFFFF) * 8;

			}
			// When the type does not match, the position stays put, so the same bits are offered
			// to the next optional child and finally to the Custom loop.
			if (subType.equals(ThingMagicISO180006BDelimiter.TYPENUM))
			{ // found match

				if (binary.get(position) == true)
				{ // TV encoding

					tempLength = ThingMagicISO180006BDelimiter.length();
				}
				this.thingMagicISO180006BDelimiter = new ThingMagicISO180006BDelimiter(
					binary.subList(position, tempLength));
				position += tempLength;

			} else
			{
				LOGGER.info("parameter " + this.thingMagicISO180006BDelimiter
						+ " not set");
			}
		}

		// align next parameter to its type, length is decoded when needed
		if (position < binary.length())
		{
			SignedShort subType;
			// The same TV/TLV probing is repeated for each optional child because each one may be
			// absent.
			if (binary.get(position) == true)
			{ // TV encoding 

				// compute subType directly from TV encoded parameter
				subType = new SignedShort(binary.subList(position + 1, 7));
			} else
			{ // TLV encoding

				// determine the subType and the length of it
				int subTypePos = position + 6;
				int subTypeLength = 10;
				subType = new SignedShort(binary.subList(subTypePos,
					subTypeLength));

				// determine the length of the parameter, using knowledge of the
				// location of the length
				int lengthPos = subTypePos + subTypeLength;
				int lengthFieldLength = UnsignedShort.length();
				UnsignedShort length = new UnsignedShort(binary.subList(
					lengthPos, lengthFieldLength));
				short parameterLength = length.toShort();
				tempLength = (parameterLength & 0xFFFF) * 8;

			}
			// This only matches if the delimiter check above either consumed its bits or was
			// absent, because the children are read in a fixed order.
			if (subType.equals(ThingMagicISO18K6BModulationDepth.TYPENUM))
			{ // found match

				if (binary.get(position) == true)
				{ // TV encoding

					tempLength = ThingMagicISO18K6BModulationDepth.length();
				}
				this.thingMagicISO18K6BModulationDepth = new ThingMagicISO18K6BModulationDepth(
					binary.subList(position, tempLength));
				position += tempLength;

			} else
			{
				LOGGER.info("parameter " + this.thingMagicISO18K6BModulationDepth
						+ " not set");
			}
		}

		// align next parameter to its type, length is decoded when needed
		if (position < binary.length())
		{
			SignedShort subType;
			if (binary.get(position) == true)
			{ // TV encoding 

				// compute subType directly from TV encoded parameter
				subType = new SignedShort(binary.subList(position + 1, 7));
			} else
			{ // TLV encoding

				// determine the subType and the length of it
				int subTypePos = position + 6;
				int subTypeLength = 10;
				subType = new SignedShort(binary.subList(subTypePos,
					subTypeLength));

				// determine the length of the parameter, using knowledge of the
				// location of the length
				int lengthPos = subTypePos + subTypeLength;
				int lengthFieldLength = UnsignedShort.length();
				UnsignedShort length = new UnsignedShort(binary.subList(
					lengthPos, lengthFieldLength));
				short parameterLength = length.toShort();
				tempLength = (parameterLength & 0xFFFF) * 8;

			}
			// This is the last optional child. Whatever remains after it must be TLV Custom
			// parameters.
			if (subType.equals(ThingMagicISO18K6BLinkFrequency.TYPENUM))
			{ // found match

				if (binary.get(position) == true)
				{ // TV encoding

					tempLength = ThingMagicISO18K6BLinkFrequency.length();
				}
				this.thingMagicISO18K6BLinkFrequency = new ThingMagicISO18K6BLinkFrequency(
					binary.subList(position, tempLength));
				position += tempLength;

			} else
			{
				LOGGER.info("parameter " + this.thingMagicISO18K6BLinkFrequency
						+ " not set");
			}
		}
		customList = new LinkedList<Custom>();
		// The loop assumes a TLV header and reads the length at position + 16. A stray TV
		// parameter or an unknown TLV type here is sized from its bits as if it were TLV.
		while (position < binary.length())
		{

			int subTypePos = position + 6;
			int subTypeLength = 10;
			SignedShort subType = new SignedShort(binary.subList(subTypePos,
				subTypeLength));

			int lengthPos = position + 16;
			int lengthFieldLength = 16;
			UnsignedShort length = new UnsignedShort(binary.subList(lengthPos,
				lengthFieldLength));
			short parameterLength = length.toShort();
			tempLength = (parameterLength & 0xFFFF) * 8;
			// A zero length would never advance the position, so the loop would spin forever.
			if (tempLength == 0)
			{
				throw new IllegalArgumentException(
					"custom parameter with length 0 at bit " + position);
			}
			// nested custom parameters are decoded and kept
			customList.add(new Custom(binary.subList(position, tempLength)));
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

		// Children are looked up in the element's own namespace, and an absent child only logs.
		// The "non optional" wording in the log does not match this behaviour, since the field is
		// simply left null.
		Element temp = element.getChild("ThingMagicISO180006BDelimiter",
				element.getNamespace());
		if (temp != null)
		{
			this.thingMagicISO180006BDelimiter = new ThingMagicISO180006BDelimiter(
				temp);
			LOGGER
				.info("setting parameter thingMagicISO180006BDelimiter for parameter "
						+ "ISO18K6BCustomParameters");
		} else
		{
			LOGGER
				.info("ISO18K6BCustomParameters"
						+ " misses non optional parameter of type thingMagicISO180006BDelimiter");
		}
		temp = element.getChild("ThingMagicISO18K6BModulationDepth",
				element.getNamespace());
		if (temp != null)
		{
			this.thingMagicISO18K6BModulationDepth = new ThingMagicISO18K6BModulationDepth(
				temp);
			LOGGER
				.info("setting parameter thingMagicISO18K6BModulationDepth for parameter "
						+ "ISO18K6BCustomParameters");
		} else
		{
			LOGGER
				.info("ISO18K6BCustomParameters"
						+ " misses non optional parameter of type thingMagicISO18K6BModulationDepth");
		}
		temp = element.getChild("ThingMagicISO18K6BLinkFrequency",
				element.getNamespace());
		if (temp != null)
		{
			this.thingMagicISO18K6BLinkFrequency = new ThingMagicISO18K6BLinkFrequency(
				temp);
			LOGGER
				.info("setting parameter thingMagicISO18K6BLinkFrequency for parameter "
						+ "ISO18K6BCustomParameters");
		} else
		{
			LOGGER
				.info("ISO18K6BCustomParameters"
						+ " misses non optional parameter of type thingMagicISO18K6BLinkFrequency");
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
			LOGGER.info("ISO18K6BCustomParameters"
					+ " misses non optional parameter of type customList");
		}
	}

	/**
	 * Setter for field thingMagicISO180006BDelimiter.
	 * 
	 * @param thingMagicISO180006BDelimiter
	 *            ThingMagicISO180006BDelimiter to be set
	 */
	public void setThingMagicISO180006BDelimiter(
		ThingMagicISO180006BDelimiter thingMagicISO180006BDelimiter)
	{
		this.thingMagicISO180006BDelimiter = thingMagicISO180006BDelimiter;
	}

	/**
	 * Setter for field thingMagicISO18K6BModulationDepth.
	 * 
	 * @param thingMagicISO18K6BModulationDepth
	 *            ThingMagicISO18K6BModulationDepth to be set
	 */
	public void setThingMagicISO18K6BModulationDepth(
		ThingMagicISO18K6BModulationDepth thingMagicISO18K6BModulationDepth)
	{
		this.thingMagicISO18K6BModulationDepth = thingMagicISO18K6BModulationDepth;
	}

	/**
	 * Setter for field thingMagicISO18K6BLinkFrequency.
	 * 
	 * @param thingMagicISO18K6BLinkFrequency
	 *            ThingMagicISO18K6BLinkFrequency to be set
	 */
	public void setThingMagicISO18K6BLinkFrequency(
		ThingMagicISO18K6BLinkFrequency thingMagicISO18K6BLinkFrequency)
	{
		this.thingMagicISO18K6BLinkFrequency = thingMagicISO18K6BLinkFrequency;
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
	 * Getter for field thingMagicISO180006BDelimiter.
	 * 
	 * @return thingMagicISO180006BDelimiter ThingMagicISO180006BDelimiter
	 */
	public ThingMagicISO180006BDelimiter getThingMagicISO180006BDelimiter()
	{
		return this.thingMagicISO180006BDelimiter;
	}

	/**
	 * Getter for field thingMagicISO18K6BModulationDepth.
	 * 
	 * @return thingMagicISO18K6BModulationDepth
	 *         ThingMagicISO18K6BModulationDepth
	 */
	public ThingMagicISO18K6BModulationDepth getThingMagicISO18K6BModulationDepth()
	{
		return this.thingMagicISO18K6BModulationDepth;
	}

	/**
	 * Getter for field thingMagicISO18K6BLinkFrequency.
	 * 
	 * @return thingMagicISO18K6BLinkFrequency ThingMagicISO18K6BLinkFrequency
	 */
	public ThingMagicISO18K6BLinkFrequency getThingMagicISO18K6BLinkFrequency()
	{
		return this.thingMagicISO18K6BLinkFrequency;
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

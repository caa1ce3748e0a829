/*
 * Represents a vendor-specific Custom LLRP parameter (vendor identifier 26554, subtype 11) and
 * converts it between LLRP bits and JDOM XML. Its content is a list of SupportedProtocols
 * parameters followed by other Custom parameters. In the binary form the vendor identifier and
 * subtype come first, then every SupportedProtocols entry, then the Custom entries. The decoder
 * takes SupportedProtocols entries until one fails the vendor and subtype test, and reads the rest
 * as Custom. XML decoding requires at least one SupportedProtocols child and throws
 * MissingParameterException otherwise.
 */
package org.llrp.ltk.generated.custom.parameters;

import org.apache.log4j.Logger;
import org.jdom.Namespace;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * TMR Device Specific Capabilities Parameter
 */
public class DeviceProtocolCapabilities extends
		org.llrp.ltk.generated.parameters.Custom {

	/**
	* Parameter subtype of this custom parameter
	*/
	public static final int PARAMETER_SUBTYPE = 11;

	private static final Logger LOGGER = Logger.getLogger(DeviceProtocolCapabilities.class);

	/**
	 * Starts empty, and both decoders replace it. encodeXML throws only when this is null, so an
	 * empty list still encodes, with no SupportedProtocols children.
	 */
	private java.util.List<SupportedProtocols> supportedProtocolsList = new java.util.LinkedList<SupportedProtocols>();

	private java.util.List<org.llrp.ltk.generated.parameters.Custom> customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();

	public DeviceProtocolCapabilities() {
		// set Parameter parameter vendorIdentifier to 26554

		vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(26554);

		// set Parameter parameter parameterSubtype to 11

		parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(PARAMETER_SUBTYPE);

	}

	/**
	 * The identity values are set first because the XML form carries neither. decodeXML then fills
	 * both lists.
	 */
	public DeviceProtocolCapabilities(org.jdom.Element element)
			throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
		// set Parameter parameter vendorIdentifier to 26554

		vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(26554);

		// set Parameter parameter parameterSubtype to 11

		parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(PARAMETER_SUBTYPE);

		decodeXML(element);
	}

	/**
	* construct new DeviceProtocolCapabilities from a generated Custom
	* parameter
	* 
	* @param customParameter
	*            generated Custom parameter
	*/
	public DeviceProtocolCapabilities(
			org.llrp.ltk.generated.parameters.Custom customParameter) {
		// Re-encodes the generic parameter and decodes those bits, so the vendor identifier and
		// subtype come from the input rather than the constants.
		decodeBinary(customParameter.encodeBinary());
	}

	/**
	* construct new DeviceProtocolCapabilities from a generic Bitlist
	* 
	* 
	* @param binaryList
	*            list of bits
	*/
	public DeviceProtocolCapabilities(
			org.llrp.ltk.types.LLRPBitList binaryList) {
		decodeBinary(binaryList);
	}

	/**
	 * SupportedProtocols entries must precede the Custom entries. If a Custom entry came first,
	 * the decoder would end its SupportedProtocols loop there and read the rest as Custom.
	 */
	public org.llrp.ltk.types.LLRPBitList encodeBinarySpecific() {
		org.llrp.ltk.types.LLRPBitList resultBits = new org.llrp.ltk.types.LLRPBitList();
		// add Parameter parameter vendorIdentifier

		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}

		resultBits
				.append(((org.llrp.ltk.types.UnsignedInteger) vendorIdentifier)
						.encodeBinary());

		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}

		resultBits
				.append(((org.llrp.ltk.types.UnsignedInteger) parameterSubtype)
						.encodeBinary());

		if (supportedProtocolsList == null) {
			LOGGER.info(" supportedProtocolsList not set");
		}
		for (SupportedProtocols field : supportedProtocolsList) {
			resultBits.append(field.encodeBinary());
		}

		if (customList == null) {
			LOGGER.info(" customList not set");
		}
		for (org.llrp.ltk.generated.parameters.Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
	}

	/**
	 * The namespace argument is ignored; everything goes in the fixed thingmagic namespace. Child
	 * names are the class names with the package prefix removed.
	 */
	public org.jdom.Content encodeXML(String elementName,
			org.jdom.Namespace namespace) {
		org.jdom.Namespace parameterNamespace = Namespace.getNamespace(
				"thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		org.jdom.Element element = new org.jdom.Element(elementName,
				parameterNamespace);

		// Only a null list throws here; an empty list yields an element without SupportedProtocols
		// children.
		if (supportedProtocolsList == null) {
			LOGGER.warn(" supportedProtocolsList not set");
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					"  supportedProtocolsList not set");
		}
		for (SupportedProtocols field : supportedProtocolsList) {
			element.addContent(field.encodeXML(field.getClass().getName()
					.replaceAll(field.getClass().getPackage().getName() + ".",
							""), parameterNamespace));
		}
		if (customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (org.llrp.ltk.generated.parameters.Custom field : customList) {
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(
								field.getClass().getPackage().getName() + ".",
								""), parameterNamespace));
			}
		}

		return element;
	}

	/**
	 * Reads from a bit offset that starts at the vendor identifier. The SupportedProtocols loop
	 * must run before the Custom loop, which claims everything left over.
	 */
	protected void decodeBinarySpecific(
			org.llrp.ltk.types.LLRPBitList binaryInput) {
		int offset = 0;
		int parameterSize = 0;

		//
		// set Parameter parameter vendorIdentifier from bit at offset 0
		//
		vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(
				((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
						Integer.valueOf(offset), Integer
								.valueOf(UnsignedInteger.length()))));

		offset += UnsignedInteger.length();

		//
		// set Parameter parameter parameterSubtype from bit at offset 32
		//
		parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(
				((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
						Integer.valueOf(offset), Integer
								.valueOf(UnsignedInteger.length()))));

		offset += UnsignedInteger.length();

		//
		// read parameter from binary stream
		//

		supportedProtocolsList = new java.util.LinkedList<SupportedProtocols>();

		// Every entry is a Custom TLV: the list ends at the first one that is not SupportedProtocols
		// (vendor 26554, subtype 12), and the Custom loop that follows reads the rest.
		while (offset < binaryInput.length()) {

			org.llrp.ltk.types.SignedShort type = null;

			type = new org.llrp.ltk.types.SignedShort(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset + 6), Integer
									.valueOf(10))));
			int tempByteLength = new org.llrp.ltk.types.UnsignedShort(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset + 6 + 10), Integer
									.valueOf(UnsignedShort.length()))))
					.toShort();
			parameterSize = tempByteLength * 8;
			// The size check runs before the vendor and subtype test, so a bad length throws even
			// for an entry that would have ended this loop.
			checkParameterSize(binaryInput, offset, parameterSize);
			if (!isThingMagicCustom(binaryInput, offset, SupportedProtocols.PARAMETER_SUBTYPE)) {
				break;
			}

			SupportedProtocols tempSupportedProtocols = new SupportedProtocols(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset), Integer
									.valueOf(parameterSize))));
			supportedProtocolsList.add(tempSupportedProtocols);

			offset += parameterSize;

		} // end of while
		//
		// read parameter from binary stream
		//

		customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		// Reads every remaining entry as a Custom parameter without a type check. Each checked
		// size is positive, so the offset always advances.
		while (offset < binaryInput.length()) {

			org.llrp.ltk.types.SignedShort type = null;

			type = new org.llrp.ltk.types.SignedShort(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset + 6), Integer
									.valueOf(10))));
			int tempByteLength = new org.llrp.ltk.types.UnsignedShort(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset + 6 + 10), Integer
									.valueOf(UnsignedShort.length()))))
					.toShort();
			parameterSize = tempByteLength * 8;
			checkParameterSize(binaryInput, offset, parameterSize);

			org.llrp.ltk.generated.parameters.Custom tempCustom = new org.llrp.ltk.generated.parameters.Custom(
					((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
							Integer.valueOf(offset), Integer
									.valueOf(parameterSize))));
			customList.add(tempCustom);

			offset += parameterSize;

		} // end of while
	}

	public void decodeXML(org.jdom.Element element)
			throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {

		//
		// read list field supportedProtocolsList
		//
		supportedProtocolsList = new java.util.LinkedList<SupportedProtocols>();

		// Throws before customList is reset, so on this failure customList keeps whatever it held
		// before.
		java.util.List<org.jdom.Element> tempList = element.getChildren(
				"SupportedProtocols", element.getNamespace());
		if ((tempList != null) && !tempList.isEmpty()) {
			for (org.jdom.Element e : tempList) {
				supportedProtocolsList.add(new SupportedProtocols(e));
				LOGGER.debug("adding SupportedProtocols to supportedProtocolsList "
								);
			}
		} else {
			LOGGER
					.warn("DeviceProtocolCapabilities misses non optional parameter of type supportedProtocolsList");
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					"DeviceProtocolCapabilities misses non optional parameter of type supportedProtocolsList");
		}
		//
		// read list field customList
		//
		customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();

		// Custom children are optional. Without any, the list stays empty and only an info message
		// is logged.
		tempList = element.getChildren("Custom", element.getNamespace());
		if ((tempList != null) && !tempList.isEmpty()) {
			for (org.jdom.Element e : tempList) {
				customList.add(new org.llrp.ltk.generated.parameters.Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		} else {
			LOGGER
					.info("DeviceProtocolCapabilities misses non optional parameter of type customList");
		}

	}

	/**
	 * Stores the reference as given. A null value makes encodeXML throw, and
	 * addToSupportedProtocolsList recreates a list.
	 */
	public void setSupportedProtocolsList(
		java.util.List<SupportedProtocols> supportedProtocolsList) {
        this.supportedProtocolsList = supportedProtocolsList;
    }
	
	public void setCustomList(
			java.util.List<org.llrp.ltk.generated.parameters.Custom> customList) {
		this.customList = customList;
	}

	public java.util.List<SupportedProtocols> getSupportedProtocolsList() {
        return supportedProtocolsList;
    }
	
	public java.util.List<org.llrp.ltk.generated.parameters.Custom> getCustomList() {
		return customList;
	}

	/**
	 * Creates the list first in case setSupportedProtocolsList stored null.
	 */
	public void addToSupportedProtocolsList(
        SupportedProtocols supportedProtocols) {
        if (supportedProtocolsList == null) {
            supportedProtocolsList = new java.util.LinkedList<SupportedProtocols>();
        }
        this.supportedProtocolsList.add(supportedProtocols);
    }
	
	public void addToCustomList(
			org.llrp.ltk.generated.parameters.Custom custom) {
		if (customList == null) {
			customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		}
		this.customList.add(custom);
	}

	public static Integer length() {
		return 0;
	}

	/**
	 * Fails when the size is zero or negative, or when it exceeds the remaining bits. For example,
	 * with 400 input bits at offset 320, a size of 160 throws.
	 */
	private static void checkParameterSize(
			org.llrp.ltk.types.LLRPBitList binaryInput, int offset,
			int parameterSize) {
		if (parameterSize <= 0 || parameterSize > binaryInput.length() - offset) {
			throw new IllegalArgumentException("invalid parameter length "
					+ parameterSize + " at bit offset " + offset);
		}
	}

	/**
	 * Whether the Custom parameter at offset is ThingMagic's (vendor 26554) of this subtype.
	 */
	private static boolean isThingMagicCustom(
			org.llrp.ltk.types.LLRPBitList binaryInput, int offset, int subtype) {
		// Reads the vendor identifier at offset+32 and the subtype at offset+64, just past the
		// 32-bit TLV header. Both must match for the entry to count as SupportedProtocols.
		return new UnsignedInteger(binaryInput.subList(offset + 32, UnsignedInteger.length())).intValue() == 26554
				&& new UnsignedInteger(binaryInput.subList(offset + 64, UnsignedInteger.length())).intValue() == subtype;
	}

	@Override
	public String getName() {
		return "$parameter.Name";
	}
}

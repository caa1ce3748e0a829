/*
 * Represents a vendor-specific Custom LLRP parameter (vendor identifier 26554, subtype 2) and
 * converts it between the LLRP bit encoding and JDOM XML. It carries four length-prefixed strings,
 * three optional nested parameters and trailing Custom parameters. Binary encoding and decoding
 * walk one fixed order: vendor identifier, subtype, readerEPC, readerSerialNumber,
 * hardwareVersion, aFEVersion, then readerProductID, readerProductGroupID and readerProductGroup
 * when present, then the Custom list. XML encoding throws MissingParameterException when any of
 * the four strings is null, while XML decoding leaves a field unchanged when its child element is
 * absent. The private helpers checkParameterSize and isThingMagicCustom guard the binary decoder
 * as it picks nested parameters out of the bit stream.
 */
package org.llrp.ltk.generated.custom.parameters;

import org.apache.log4j.Logger;
import org.jdom.Namespace;
import org.llrp.ltk.types.UTF8String;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * TMR Device Specific Capabilities Parameter
 */
public class DeviceInformationCapabilities extends
		org.llrp.ltk.generated.parameters.Custom {

	/**
	* Parameter subtype of this custom parameter
	*/
	public static final int PARAMETER_SUBTYPE = 2;

	private static final Logger LOGGER = Logger.getLogger(DeviceInformationCapabilities.class);

	/**
	 * encodeXML requires this field. In binary it is a 16-bit character count followed by the
	 * characters, as decodeBinarySpecific reads it.
	 */
	protected UTF8String readerEPC;

	protected UTF8String readerSerialNumber;

	/**
	* ASCII string that represents the hardware version
	*/
	protected UTF8String hardwareVersion;

	/**
	* ASCII string that represents the Analog front end version
	*/
	protected UTF8String aFEVersion;

	/**
	 * Optional. It is encoded only when non-null, and decoded only when the bits at its slot carry
	 * its type, vendor identifier and subtype.
	 */
	private ReaderProductID readerProductID;

	private ReaderProductGroupID readerProductGroupID;

	private ReaderProductGroup readerProductGroup;

	/**
	 * Starts as an empty list, so an instance built by hand encodes no Custom entries until some
	 * are added. Both decoders replace it with a fresh list.
	 */
	private java.util.List<org.llrp.ltk.generated.parameters.Custom> customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();

	/**
	 * Only the identity fields are set here. The four strings stay null and must be set before
	 * encodeXML, which throws otherwise.
	 */
	public DeviceInformationCapabilities() {
		// set Parameter parameter vendorIdentifier to 26554

		vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(26554);

		// set Parameter parameter parameterSubtype to 2

		parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(PARAMETER_SUBTYPE);

	}

	/**
	 * The identity values are set before decodeXML because the XML form carries neither of them.
	 * decodeXML then fills only the fields whose child elements exist.
	 */
	public DeviceInformationCapabilities(org.jdom.Element element)
			throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {
		// set Parameter parameter vendorIdentifier to 26554

		vendorIdentifier = new org.llrp.ltk.types.UnsignedInteger(26554);

		// set Parameter parameter parameterSubtype to 2

		parameterSubtype = new org.llrp.ltk.types.UnsignedInteger(PARAMETER_SUBTYPE);

		decodeXML(element);
	}

	/**
	* construct new DeviceInformationCapabilities from a generated Custom
	* parameter
	* 
	* @param customParameter
	*            generated Custom parameter
	*/
	public DeviceInformationCapabilities(
			org.llrp.ltk.generated.parameters.Custom customParameter) {
		// Re-encodes the generic parameter and decodes those bits, so the vendor identifier and
		// subtype come from the input rather than from the constants. Nothing here checks the
		// subtype before the layout is applied.
		decodeBinary(customParameter.encodeBinary());
	}

	/**
	* construct new DeviceInformationCapabilities from a generic Bitlist
	* 
	* 
	* @param binaryList
	*            list of bits
	*/
	public DeviceInformationCapabilities(
			org.llrp.ltk.types.LLRPBitList binaryList) {
		// The vendor identifier and subtype are read from the first 64 bits by
		// decodeBinarySpecific, not set from the constants.
		decodeBinary(binaryList);
	}

	/**
	 * Builds the payload in exactly the order decodeBinarySpecific reads it. Optional nested
	 * parameters are appended only when set, so an absent one simply shortens the output.
	 * Reordering any append changes the wire layout and breaks round trips.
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

		if (readerEPC == null) {
			LOGGER.warn(" readerEPC not set");
		}

		resultBits.append(((org.llrp.ltk.types.UTF8String) readerEPC)
				.encodeBinary());

		if (readerSerialNumber == null) {
			LOGGER.warn(" readerSerialNumber not set");
		}

		resultBits.append(((org.llrp.ltk.types.UTF8String) readerSerialNumber)
				.encodeBinary());

		if (hardwareVersion == null) {
			LOGGER.warn(" hardwareVersion not set");
		}

		resultBits.append(((org.llrp.ltk.types.UTF8String) hardwareVersion)
				.encodeBinary());

		if (aFEVersion == null) {
			LOGGER.warn(" aFEVersion not set");
		}

		resultBits.append(((org.llrp.ltk.types.UTF8String) aFEVersion)
				.encodeBinary());

		// Each nested parameter writes its own header, which the decoder later uses to recognise
		// it by type, vendor identifier and subtype.
		if (readerProductID != null) {
			LOGGER.info(" readerProductID not set");

			resultBits.append(((org.llrp.ltk.types.LLRPParameter) readerProductID)
					.encodeBinary());
		}

		if (readerProductGroupID != null) {
			LOGGER.info(" readerProductGroupID not set");

			resultBits
					.append(((org.llrp.ltk.types.LLRPParameter) readerProductGroupID)
							.encodeBinary());
		}

		if (readerProductGroup != null) {
			LOGGER.info(" readerProductGroup not set");

			resultBits.append(((org.llrp.ltk.types.LLRPParameter) readerProductGroup)
					.encodeBinary());
		}

		if (customList == null) {
			LOGGER.info(" customList not set");
		}
		// Custom entries go last to match the decoder, which reads everything left after the
		// optional slots as Custom parameters.
		for (org.llrp.ltk.generated.parameters.Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
	}

	/**
	 * The namespace argument is ignored; the element and all its children go in the fixed
	 * thingmagic namespace. Nested parameters are named after their runtime class.
	 */
	public org.jdom.Content encodeXML(String elementName,
			org.jdom.Namespace namespace) {
		org.jdom.Namespace parameterNamespace = Namespace.getNamespace(
				"thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		org.jdom.Element element = new org.jdom.Element(elementName,
				parameterNamespace);

		// add readerEPC

		if (readerEPC == null) {
			LOGGER.warn(" readerEPC not set");
			// Throwing here means the caller never receives a partially built element.
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					" readerEPC not set");
		}
		element.addContent(readerEPC.encodeXML("ReaderEPC", parameterNamespace));

		// add readerSerialNumber

		if (readerSerialNumber == null) {
			LOGGER.warn(" readerSerialNumber not set");
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					" readerSerialNumber not set");
		}
		element.addContent(readerSerialNumber.encodeXML("ReaderSerialNumber",
				parameterNamespace));

		// add hardwareVersion

		if (hardwareVersion == null) {
			LOGGER.warn(" hardwareVersion not set");
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					" hardwareVersion not set");
		}
		element.addContent(hardwareVersion.encodeXML("HardwareVersion",
				parameterNamespace));

		// add aFEVersion

		if (aFEVersion == null) {
			LOGGER.warn(" aFEVersion not set");
			throw new org.llrp.ltk.exceptions.MissingParameterException(
					" aFEVersion not set");
		}
		element.addContent(aFEVersion.encodeXML("AFEVersion",
				parameterNamespace));

		// add readerProductID

		if (readerProductID == null) {
			LOGGER.info("readerProductID not set");
		} else {
			// The element name comes from the runtime class's simple name, which is the name
			// decodeXML looks up.
			element.addContent(readerProductID
					.encodeXML(readerProductID.getClass().getSimpleName(),
							parameterNamespace));
		}

		// add readerProductGroupID

		if (readerProductGroupID == null) {
			LOGGER.info("readerProductGroupID not set");
		} else {
			element.addContent(readerProductGroupID.encodeXML(
					readerProductGroupID.getClass().getSimpleName(),
					parameterNamespace));
		}

		// add readerProductGroup

		if (readerProductGroup == null) {
			LOGGER.info("readerProductGroup not set");
		} else {
			element.addContent(readerProductGroup
					.encodeXML(readerProductGroup.getClass().getSimpleName(),
							parameterNamespace));
		}

		// add customList

		if (customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (org.llrp.ltk.generated.parameters.Custom field : customList) {
				// Removes the package prefix from the fully qualified class name. For example,
				// org.llrp.ltk.generated.parameters.Custom becomes Custom, the child name
				// decodeXML searches for.
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(
								field.getClass().getPackage().getName() + ".",
								""), parameterNamespace));
			}
		}

		return element;
	}

	/**
	 * Reads fields by advancing a bit offset that starts at the vendor identifier. Each field's
	 * position depends on the sizes before it, so the order must stay in step with
	 * encodeBinarySpecific.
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
		// read field readerEPC
		//

		int readerEPCNumChars = new org.llrp.ltk.types.UnsignedShort(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(UnsignedShort.length()))).toShort();

		// The size includes the 16-bit count itself, so the UTF8String is built from the count
		// plus its characters. For example, if UTF8String.length() is 8, a count of 5 gives 8*5+16
		// = 56 bits.
		parameterSize = UTF8String.length() * readerEPCNumChars
				+ UnsignedShort.length();
		readerEPC = new org.llrp.ltk.types.UTF8String(binaryInput.subList(
				Integer.valueOf(offset), Integer.valueOf(parameterSize)));

		offset += parameterSize;

		// Rounds the offset up to the next byte boundary. A 60-bit field would add 4 more bits,
		// while a 56-bit field adds none.
		if ((parameterSize % 8) > 0) {
			offset += 8 - (parameterSize % 8);
		}

		//
		// read field readerSerialNumber
		//

		int readerSerialNumberNumChars = new org.llrp.ltk.types.UnsignedShort(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(UnsignedShort.length()))).toShort();

		parameterSize = UTF8String.length() * readerSerialNumberNumChars
				+ UnsignedShort.length();
		readerSerialNumber = new org.llrp.ltk.types.UTF8String(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(parameterSize)));

		offset += parameterSize;

		if ((parameterSize % 8) > 0) {
			offset += 8 - (parameterSize % 8);
		}

		//
		// read field hardwareVersion
		//

		int hardwareVersionNumChars = new org.llrp.ltk.types.UnsignedShort(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(UnsignedShort.length()))).toShort();

		parameterSize = UTF8String.length() * hardwareVersionNumChars
				+ UnsignedShort.length();
		hardwareVersion = new org.llrp.ltk.types.UTF8String(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(parameterSize)));

		offset += parameterSize;

		if ((parameterSize % 8) > 0) {
			offset += 8 - (parameterSize % 8);
		}

		//
		// read field aFEVersion
		//

		int aFEVersionNumChars = new org.llrp.ltk.types.UnsignedShort(binaryInput
				.subList(Integer.valueOf(offset), Integer
						.valueOf(UnsignedShort.length()))).toShort();

		parameterSize = UTF8String.length() * aFEVersionNumChars
				+ UnsignedShort.length();
		aFEVersion = new org.llrp.ltk.types.UTF8String(binaryInput.subList(
				Integer.valueOf(offset), Integer.valueOf(parameterSize)));

		offset += parameterSize;

		if ((parameterSize % 8) > 0) {
			offset += 8 - (parameterSize % 8);
		}

		//
		// read parameter from binary stream
		//

		if (offset < binaryInput.length()) {

			// The header form decides how the type is read. A set first bit means a 7-bit type in
			// the next bits, with the size taken from the parameter class. A clear first bit means
			// a 10-bit type after 6 bits, then a 16-bit byte length.
			org.llrp.ltk.types.SignedShort type = null;

			if (binaryInput.get(offset)) {
				type = new org.llrp.ltk.types.SignedShort(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset + 1), Integer
										.valueOf(7))));

			} else {
				type = new org.llrp.ltk.types.SignedShort(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset + 6), Integer
										.valueOf(10))));
				int tempByteLength = new org.llrp.ltk.types.UnsignedShort(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset + 6 + 10), Integer
										.valueOf(UnsignedShort.length()))))
						.toShort();
				// The length field counts bytes, so for example 20 bytes gives 160 bits.
				parameterSize = tempByteLength * 8;

			}

			// Only one ReaderProductID is read; if the type or subtype does not match, the offset
			// stays put so the same bits are tried as the next optional parameter.
			if (type.equals(ReaderProductID.TYPENUM)
					&& isThingMagicCustom(binaryInput, offset, ReaderProductID.PARAMETER_SUBTYPE)) {
				// In the short header form the stream carries no length, so the class's fixed
				// length() is used instead.
				if (binaryInput.get(offset)) {
					parameterSize = ReaderProductID.length();
				}
				// Rejects a zero, negative or overlong size before subList is taken. An overlong
				// size is one that runs past the end of the input.
				checkParameterSize(binaryInput, offset, parameterSize);
				readerProductID = new ReaderProductID(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset), Integer
										.valueOf(parameterSize))));

				offset += parameterSize;

			} else {

				LOGGER.info("parameter " + readerProductID + " not set");
			}
		}
		//
		// read parameter from binary stream
		//

		if (offset < binaryInput.length()) {

			org.llrp.ltk.types.SignedShort type = null;

			if (binaryInput.get(offset)) {
				type = new org.llrp.ltk.types.SignedShort(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset + 1), Integer
										.valueOf(7))));

			} else {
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

			}

			// Each slot is tried once, in order. For example, if a ReaderProductGroupID comes
			// before a ReaderProductID, it is still read here. The ReaderProductID after it then
			// fails the third slot and lands in customList.
			if (type.equals(ReaderProductGroupID.TYPENUM)
					&& isThingMagicCustom(binaryInput, offset, ReaderProductGroupID.PARAMETER_SUBTYPE)) {
				if (binaryInput.get(offset)) {
					parameterSize = ReaderProductGroupID.length();
				}
				checkParameterSize(binaryInput, offset, parameterSize);
				readerProductGroupID = new ReaderProductGroupID(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset), Integer
										.valueOf(parameterSize))));

				offset += parameterSize;

			} else {

				// Leaves the offset unchanged, so the same bits are tried against
				// ReaderProductGroup next.
				LOGGER.info("parameter " + readerProductGroupID + " not set");
			}
		}
		//
		// read parameter from binary stream
		//

		if (offset < binaryInput.length()) {

			org.llrp.ltk.types.SignedShort type = null;

			if (binaryInput.get(offset)) {
				type = new org.llrp.ltk.types.SignedShort(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset + 1), Integer
										.valueOf(7))));

			} else {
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

			}

			// This is the last optional slot. Bits that fail it are read as the first Custom
			// entry.
			if (type.equals(ReaderProductGroup.TYPENUM)
					&& isThingMagicCustom(binaryInput, offset, ReaderProductGroup.PARAMETER_SUBTYPE)) {
				if (binaryInput.get(offset)) {
					parameterSize = ReaderProductGroup.length();
				}
				checkParameterSize(binaryInput, offset, parameterSize);
				readerProductGroup = new ReaderProductGroup(
						((org.llrp.ltk.types.LLRPBitList) binaryInput.subList(
								Integer.valueOf(offset), Integer
										.valueOf(parameterSize))));

				offset += parameterSize;

			} else {

				LOGGER.info("parameter " + readerProductGroup + " not set");
			}
		}
		//
		// read parameter from binary stream
		//

		customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		// Every remaining entry is read as a Custom parameter with a TLV header and no type check.
		// checkParameterSize guarantees a positive size each pass, so the offset always advances
		// and the loop ends at the input's end.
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

	/**
	 * Children are looked up in the element's own namespace. A missing string child keeps the
	 * field's previous value, which is null on a fresh instance, and encodeXML would then throw
	 * for it.
	 */
	public void decodeXML(org.jdom.Element element)
			throws org.llrp.ltk.exceptions.InvalidLLRPMessageException {

		org.jdom.Element temp = null;

		//
		// read field readerEPC
		//

		temp = element.getChild("ReaderEPC", element.getNamespace());
		if (temp != null) {
			readerEPC = new org.llrp.ltk.types.UTF8String(temp);
		}
		//
		// read field readerSerialNumber
		//

		temp = element.getChild("ReaderSerialNumber", element.getNamespace());
		if (temp != null) {
			readerSerialNumber = new org.llrp.ltk.types.UTF8String(temp);
		}
		//
		// read field hardwareVersion
		//

		temp = element.getChild("HardwareVersion", element.getNamespace());
		if (temp != null) {
			hardwareVersion = new org.llrp.ltk.types.UTF8String(temp);
		}
		//
		// read field aFEVersion
		//

		temp = element.getChild("AFEVersion", element.getNamespace());
		if (temp != null) {
			aFEVersion = new org.llrp.ltk.types.UTF8String(temp);
		}
		//
		// read field readerProductID
		//
		temp = element.getChild("ReaderProductID", element.getNamespace());
		// A missing nested parameter only logs a message. Despite the wording of that message, the
		// field stays as it was and no error is raised.
		if (temp != null) {
			readerProductID = new ReaderProductID(temp);
			LOGGER
					.info("setting parameter readerProductID for parameter DeviceInformationCapabilities");
		} else {
			LOGGER
					.info("DeviceInformationCapabilities misses non optional parameter of type readerProductID");
		}
		//
		// read field readerProductGroupID
		//
		temp = element.getChild("ReaderProductGroupID", element.getNamespace());
		if (temp != null) {
			readerProductGroupID = new ReaderProductGroupID(temp);
			LOGGER
					.info("setting parameter readerProductGroupID for parameter DeviceInformationCapabilities");
		} else {
			LOGGER
					.info("DeviceInformationCapabilities misses non optional parameter of type readerProductGroupID");
		}
		//
		// read field readerProductGroup
		//
		temp = element.getChild("ReaderProductGroup", element.getNamespace());
		if (temp != null) {
			readerProductGroup = new ReaderProductGroup(temp);
			LOGGER
					.info("setting parameter readerProductGroup for parameter DeviceInformationCapabilities");
		} else {
			LOGGER
					.info("DeviceInformationCapabilities misses non optional parameter of type readerProductGroup");
		}
		//
		// read list field customList
		//
		customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();

		// The Custom children fully replace the list. With none present, the list is left empty
		// and only an info message is logged.
		java.util.List<org.jdom.Element> tempList = element.getChildren(
				"Custom", element.getNamespace());
		if ((tempList != null) && !tempList.isEmpty()) {
			for (org.jdom.Element e : tempList) {
				customList.add(new org.llrp.ltk.generated.parameters.Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		} else {
			LOGGER
					.info("DeviceInformationCapabilities misses non optional parameter of type customList");
		}

	}

	/**
	 * Stores the reference as given. A null value is accepted here, but encodeXML then throws
	 * MissingParameterException.
	 */
	public void setReaderEPC(UTF8String readerEPC) {
		this.readerEPC = readerEPC;
	}

	public void setReaderSerialNumber(UTF8String readerSerialNumber) {
		this.readerSerialNumber = readerSerialNumber;
	}

	public void setHardwareVersion(UTF8String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public void setAFEVersion(UTF8String aFEVersion) {
		this.aFEVersion = aFEVersion;
	}

	/**
	 * Passing null drops this optional parameter from both encodings.
	 */
	public void setReaderProductID(ReaderProductID readerProductID) {
		this.readerProductID = readerProductID;
	}

	public void setReaderProductGroupID(
			ReaderProductGroupID readerProductGroupID) {
		this.readerProductGroupID = readerProductGroupID;
	}

	public void setReaderProductGroup(ReaderProductGroup readerProductGroup) {
		this.readerProductGroup = readerProductGroup;
	}

	/**
	 * Keeps the caller's list reference, so later changes to it appear in encoding. A null value
	 * is accepted; addToCustomList recreates a list in that case.
	 */
	public void setCustomList(
			java.util.List<org.llrp.ltk.generated.parameters.Custom> customList) {
		this.customList = customList;
	}

	public UTF8String getReaderEPC() {
		return readerEPC;
	}

	public UTF8String getReaderSerialNumber() {
		return readerSerialNumber;
	}

	public UTF8String getHardwareVersion() {
		return hardwareVersion;
	}

	public UTF8String getAFEVersion() {
		return aFEVersion;
	}

	public ReaderProductID getReaderProductID() {
		return readerProductID;
	}

	public ReaderProductGroupID getReaderProductGroupID() {
		return readerProductGroupID;
	}

	public ReaderProductGroup getReaderProductGroup() {
		return readerProductGroup;
	}

	/**
	 * Returns the live list, so adding to it changes what gets encoded.
	 */
	public java.util.List<org.llrp.ltk.generated.parameters.Custom> getCustomList() {
		return customList;
	}

	/**
	 * Creates the list first in case setCustomList stored null.
	 */
	public void addToCustomList(
			org.llrp.ltk.generated.parameters.Custom custom) {
		if (customList == null) {
			customList = new java.util.LinkedList<org.llrp.ltk.generated.parameters.Custom>();
		}
		this.customList.add(custom);
	}

	/**
	 * Always returns 0, whatever the content of the instance.
	 */
	public static Integer length() {
		return 0;
	}

	/**
	 * Fails when the size is zero or negative, or when it exceeds the remaining bits. For example,
	 * with 400 input bits at offset 320, any size above 80 throws.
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
		// Reads the 32-bit words after the 32-bit TLV header: the vendor identifier at offset+32
		// and the subtype at offset+64. Both must match for the slot to claim the parameter.
		return new UnsignedInteger(binaryInput.subList(offset + 32, UnsignedInteger.length())).intValue() == 26554
				&& new UnsignedInteger(binaryInput.subList(offset + 64, UnsignedInteger.length())).intValue() == subtype;
	}

	@Override
	public String getName() {
		return "$parameter.Name";
	}

}

package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * ThingMagicNXPG2IChangeEAS - Invoking It as an LLRP Subparameter
 * 
 * To invoke this as an LLRP Subparameter of Custom to control the EAS
 * bit of a Gen2 tag
 * - opSpecID: typed unsigned Short - An ID used to map an operation specification
 * to results
 * - accessPassword: typed unsigned Integer - 4 byte value
 * - reset: typed Bit
 * The response to an ChangeEAS message is an ThingMagicNXPG2IChangeEASOpSpecResult
 * custom Parameter.
 * 
 */
public class ThingMagicNXPG2IChangeEAS extends Custom implements
		AccessCommandOpSpec {
	/**
	 * Must stay equal to the subtype value the constructors below write into parameterSubtype.
	 */
	public static final int PARAMETER_SUBTYPE = 41;
	protected UnsignedShort opSpecID;
	protected UnsignedInteger accessPassword;
	protected Bit reset;
	/**
	 * Seven padding bits after the one-bit reset field, so the fields that follow start on a byte
	 * boundary. They are always encoded from this fresh BitList and skipped on decode, never read.
	 */
	private BitList reserved0 = new BitList(7);
	private List<Custom> customList = new LinkedList<Custom>();
	private static final Logger LOGGER = Logger
			.getLogger(ThingMagicNXPG2IChangeEAS.class);

	public ThingMagicNXPG2IChangeEAS() {
		// A new instance fills in the Custom header fields itself (vendor 26554, subtype 41), so
		// encodeBinarySpecific can write them without a decode first.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor of an ChangeEAS custom parameter, building the parameter
	 * wrapper from an existing custom parameter.
	 * 
	 * @param custom
	 *            an existing custom parameter
	 */
	public ThingMagicNXPG2IChangeEAS(Custom custom) {
		// Goes through the binary form, so every field, including vendor and subtype, comes from
		// the given parameter's bytes rather than from the defaults.
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor of an ChangeEAS custom parameter, building the parameter from
	 * an LLRPBitList.
	 * 
	 * @param list
	 *            bits to load
	 */
	public ThingMagicNXPG2IChangeEAS(LLRPBitList list) {
		decodeBinary(list);
	}

	/**
	 * Constructor building a ChangeEAS subparameter from an XML element.
	 * 
	 * @param element
	 *            JDOM Element
	 * @throws InvalidLLRPMessageException
	 *             if required parameter in element is missing
	 */
	public ThingMagicNXPG2IChangeEAS(Element element)
			throws InvalidLLRPMessageException {
		// The header fields are set here because decodeXML reads only the body elements and never
		// sets vendor or subtype.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * ChangeEAS binary encoder - binary serialization of the data fields of
	 * the custom parameter.
	 * 
	 * @return LLRPBinList representing this object
	 */
	public LLRPBitList encodeBinarySpecific() {
		// The append order is the wire layout and must match decodeBinarySpecific: vendor (32
		// bits), subtype (32), opSpecID (16), accessPassword (32), reset (1), reserved (7). That
		// is 120 bits, or 15 bytes, followed by any nested Custom parameters.
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
		}
		resultBits.append(opSpecID.encodeBinary());
		if (accessPassword == null) {
			LOGGER.warn(" accessPassword not set");
		}
		resultBits.append(accessPassword.encodeBinary());
		if (reset == null) {
			LOGGER.warn(" reset not set");
		}
		resultBits.append(reset.encodeBinary());
		// The reserved bits must follow reset directly to keep the byte alignment the decoder
		// expects.
		resultBits.append(reserved0.encodeBinary());
		if (customList == null) {
			LOGGER.info(" customList not set");
		}

		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.llrp.ltk.types.LLRPMessage#encodeXML()
	 */
	public Content encodeXML(String name, Namespace ns) {
		// The output element and all its children go into the fixed thingmagic namespace, whatever
		// ns is passed in.
		Namespace namespace = Namespace.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(name, namespace);
		if (this.opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}
		element.addContent(this.opSpecID.encodeXML("OpSpecID", namespace));
		if (this.accessPassword == null) {
			LOGGER.warn(" accessPassword not set");
			throw new MissingParameterException(" accessPassword not set");
		}
		element.addContent(this.accessPassword.encodeXML("AccessPassword",
				namespace));
		if (this.reset == null) {
			LOGGER.warn(" reset not set");
			throw new MissingParameterException(" reset not set");
		}
		element.addContent(this.reset.encodeXML("Reset", namespace));
		List<Custom> customPList = this.customList;
		if (customPList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customPList) {
				// The child element name is the class name with its package prefix removed. For
				// example, a plain Custom becomes "Custom".
				element.addContent(field.encodeXML(
						field.getClass().getName()
								.replaceAll(
										field.getClass().getPackage().getName()
												+ ".", ""), namespace));
			}
		}
		return element;
	}

	/**
	 * Decodes the data fields of this custom parameter.
	 * 
	 * @param binary
	 *            LLRP encoded binary representation of the data field part this
	 *            custom parameter.
	 */
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Reads fields in the same order and widths the encoder writes them. index counts bits
		// from the start of the list.
		int index = 0;
		this.vendorIdentifier = new UnsignedInteger(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedInteger.length())));
		index += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedInteger.length())));
		index += UnsignedInteger.length();
		this.opSpecID = new UnsignedShort(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedShort.length())));
		index += UnsignedShort.length();
		this.accessPassword = new UnsignedInteger(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedInteger.length())));
		index += UnsignedInteger.length();
		this.reset = new Bit(binary.subList(Integer.valueOf(index),
				Integer.valueOf(Bit.length())));
		index += Bit.length();
		// The reserved padding is stepped over without being stored.
		index += this.reserved0.length();

		this.customList = new LinkedList<Custom>();
		// Each trailing parameter is treated as a TLV header. Bits 6 to 15 hold the type, and bits
		// 16 to 31 hold the total length in bytes, header included. For example, a byte length of
		// 12 advances index by 96 bits.
		while (index < binary.length()) {
			int tempLength;
			SignedShort tempTypeId = new SignedShort(binary.subList(
					Integer.valueOf(index + 6), Integer.valueOf(10)));
			int tempByteLength = new UnsignedShort(binary.subList(
					Integer.valueOf(index + 16), Integer.valueOf(16)))
					.toShort();
			tempLength = tempByteLength * 8;
			// A zero or negative length would never advance index, and one past the remaining bits
			// would read beyond the list. Both stop the decode with an exception.
			if (tempLength <= 0 || tempLength > binary.length() - index) {
				LOGGER.warn("invalid length of custom parameter: "
						+ tempByteLength);
				throw new IllegalArgumentException(
						"invalid length of custom parameter: " + tempByteLength);
			}
			Custom tempCustom = new Custom(binary.subList(index,
					Integer.valueOf(tempLength)));
			this.customList.add(tempCustom);
			index += tempLength;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.llrp.ltk.generated.interfaces.AccessCommandOpSpec#decodeXML(org
	 * .jdom.Element)
	 */
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		// A missing child element leaves the field as it was. On a fresh instance that is null,
		// which later makes encodeXML throw MissingParameterException.
		Element temp = element.getChild("OpSpecID", element.getNamespace());
		// decode OpSpecID parameter
		if (temp != null) {
			this.opSpecID = new UnsignedShort(temp);
		}
		temp = element.getChild("AccessPassword", element.getNamespace());
		// decode AccessPassword parameter
		if (temp != null) {
			this.accessPassword = new UnsignedInteger(temp);
		}
		temp = element.getChild("Reset", element.getNamespace());
		// decode Reset parameter
		if (temp != null) {
			this.reset = new Bit(temp);
		}
		// The list is replaced rather than appended to, so decoding twice does not duplicate
		// entries.
		this.customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",
				element.getNamespace());
		// No Custom children is only logged, not treated as an error. The list stays empty.
		if (tempList == null || tempList.isEmpty()) {
			LOGGER.info("ThingMagicNXPG2IChangeEAS misses non optional parameter of type customList");

		} else {
			for (Element e : tempList) {
				this.customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}

	/**
	 * This method sets the ID used to map an operation specification to
	 * results.
	 * 
	 * @param opSpecID
	 *            point to the OpSpec ID of the AccessSpec
	 */
	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	/**
	 * This method sets the 4 byte access password.
	 * 
	 * @param accessPassword
	 *            Reader access password
	 */
	public void setAccessPassword(UnsignedInteger accessPassword) {
		this.accessPassword = accessPassword;
	}

	/**
	 * Set the EAS bit of a Tag.
	 * 
	 * @param reset
	 *            the EAS bit of the Tag
	 */
	public void setReset(Bit reset) {
		this.reset = reset;
	}

	/**
	 * This method sets the list of custom parameters that is passed.
	 * 
	 * @param customList
	 *            list of Custom parameters
	 */
	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}

	public UnsignedInteger getAccessPassword() {
		return this.accessPassword;
	}

	public Bit getReset() {
		return this.reset;
	}

	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Returns a (possible) minimum length of this message in bytes. For
	 * variable length parameters, this method will return the length without
	 * any optional or var length parameters included in the calculation.
	 * 
	 * @return length in bytes
	 */
	public static Integer length() {
		return Integer.valueOf(0);
	}

	/**
	 * Adds a parameter to the customList
	 * 
	 * @param custom
	 *            parameter to be added
	 */
	public void addToCustomList(Custom custom) {
		// setCustomList may have stored null, so the list is created on first add.
		if (this.customList == null) {
			this.customList = new LinkedList<Custom>();
		}
		this.customList.add(custom);
	}

	@Override
	public String getName() {
		return "$parameter.Name";
	}

}

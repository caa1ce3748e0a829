package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomTagOpSpecResultType;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Operation Result ThingMagicNXPG2IChangeEASOpSpecResult (custom parameter)
 * Invoking ChangeEASOpSpecResult as an LLRP Subparameter of Custom
 * 
 * Contains the OpSpec ID and result from an NXP Gen2 operation.
 * - result typed ThingMagicCustomTagOpSpecResultType - result of the
 * operation
 * - opSpecID typed Unsigned Short - Id used to map an operation specification to
 * results
 * 
 */
public class ThingMagicNXPG2IChangeEASOpSpecResult extends Custom implements
		AccessCommandOpSpecResult {
	/**
	 * Must stay equal to the subtype value the constructors below write into parameterSubtype.
	 */
	public static final int PARAMETER_SUBTYPE = 42;
	protected ThingMagicCustomTagOpSpecResultType result;
	protected UnsignedShort opSpecID;
	private List<Custom> customList = new LinkedList<Custom>();

	private static final Logger LOGGER = Logger
			.getLogger(ThingMagicNXPG2IChangeEASOpSpecResult.class);

	/**
	 * Constructor - creates an empty ThingMagicNXPG2IChangeEASOpSpecResult
	 * parameter
	 */
	public ThingMagicNXPG2IChangeEASOpSpecResult() {
		// A new instance fills in the Custom header fields itself (vendor 26554, subtype 42), so
		// the encoder can write them before any decode.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor -
	 * 
	 * @param list
	 *            LLRPBitList with binary encoded message
	 */
	public ThingMagicNXPG2IChangeEASOpSpecResult(LLRPBitList list) {
		// Every field, including vendor and subtype, is taken from the bits, not from the
		// defaults.
		decodeBinary(list);
	}

	/**
	 * Constructor - build this parameter from an existing custom parameter.
	 * 
	 * @param custom
	 *            custom parameter to build this from.
	 */
	public ThingMagicNXPG2IChangeEASOpSpecResult(Custom custom) {
		// Re-decodes the given parameter's binary form, so its header values replace the defaults.
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor - builds the parameter from a JDOM element.
	 * 
	 * @param element
	 *            JDOM style xml element
	 * @throws InvalidLLRPMessageException
	 *             if required parameter/element is missing.
	 */
	public ThingMagicNXPG2IChangeEASOpSpecResult(Element element)
			throws InvalidLLRPMessageException {
		// decodeXML never sets vendor or subtype, so they are set here before it runs.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * Binary encoder of the data fields of this custom parameter.
	 * 
	 * @return LLRPBinList binary representation of this message
	 */
	public LLRPBitList encodeBinarySpecific() {
		// The append order is the wire layout and must match decodeBinarySpecific: vendor (32
		// bits), subtype (32), result (ThingMagicCustomTagOpSpecResultType.length() bits),
		// opSpecID (16), then nested Custom parameters. Unlike the request, there is no reserved
		// padding.
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (result == null) {
			LOGGER.warn(" result not set");
		}
		resultBits.append(result.encodeBinary());

		if (opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
		}
		resultBits.append(opSpecID.encodeBinary());

		if (customList == null) {
			LOGGER.info(" customList not set");
		}

		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.llrp.ltk.types.LLRPMessage#encodeXML()
	 */
	public Content encodeXML(String name, Namespace ns) {
		// The output element and its children use the fixed thingmagic namespace, whatever ns is
		// passed in.
		Namespace namespace = Namespace.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(name, namespace);
		// add the result parameter
		if (this.result == null) {
			LOGGER.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}
		element.addContent(this.result.encodeXML("Result", namespace));
		// add opSpecID parameter
		if (this.opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}
		element.addContent(this.opSpecID.encodeXML("OpSpecID", namespace));
		List<Custom> customPList = this.customList;
		if (customPList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customPList) {
				// The child element name is the class name with its package prefix stripped. For
				// example, a plain Custom gives "Custom".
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
	 * Decodes the LLRPBitList and sets up this class.
	 * 
	 * @param binary
	 *            LLRPBitList binary representation of this message
	 */
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Mirrors the encoder's field order. index is a bit offset and advances by each type's
		// fixed width.
		int index = 0;
		this.vendorIdentifier = new UnsignedInteger(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedInteger.length())));
		index += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedInteger.length())));
		index += UnsignedInteger.length();
		// The width of result comes from its enumeration type, so changing that type's length
		// shifts the opSpecID position.
		this.result = new ThingMagicCustomTagOpSpecResultType(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(ThingMagicCustomTagOpSpecResultType.length())));
		index += ThingMagicCustomTagOpSpecResultType.length();
		this.opSpecID = new UnsignedShort(binary.subList(
				Integer.valueOf(index),
				Integer.valueOf(UnsignedShort.length())));
		index += UnsignedShort.length();

		this.customList = new LinkedList<Custom>();
		// Trailing bits are walked as TLV headers. Bits 6 to 15 are the type, and bits 16 to 31
		// are the byte length including the header. For example, a length of 8 bytes advances
		// index by 64 bits.
		while (index < binary.length()) {
			int tempLength;
			SignedShort tempTypeId = new SignedShort(binary.subList(
					Integer.valueOf(index + 6), Integer.valueOf(10)));
			int tempByteLength = new UnsignedShort(binary.subList(
					Integer.valueOf(index + 16), Integer.valueOf(16)))
					.toShort();
			tempLength = tempByteLength * 8;
			// A zero or negative length would loop forever, and one longer than what remains would
			// run past the list. Either one aborts with an exception.
			if (tempLength <= 0 || tempLength > binary.length() - index) {
				LOGGER.warn("invalid length of custom parameter: "
						+ tempByteLength);
				throw new IllegalArgumentException(
						"invalid length of custom parameter: " + tempByteLength);
			}
			Custom tempCustom = new Custom(binary.subList(index,
					Integer.valueOf(tempLength)));
			customList.add(tempCustom);
			index += tempLength;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult#decodeXML(org
	 * .jdom.Element)
	 */
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		// An absent child element leaves the field unchanged, so a missing Result or OpSpecID only
		// shows up when encodeXML throws.
		Element temp = element.getChild("Result", element.getNamespace());
		// decode Result parameter
		if (temp != null) {
			this.result = new ThingMagicCustomTagOpSpecResultType(temp);
		}
		temp = element.getChild("OpSpecID", element.getNamespace());
		// decode OpSpecID parameter
		if (temp != null) {
			this.opSpecID = new UnsignedShort(temp);
		}
		// The list is rebuilt on each decode, so repeated decodes do not accumulate entries.
		this.customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",
				element.getNamespace());
		// Missing Custom children are logged at info level only, and the list stays empty.
		if (tempList == null || tempList.isEmpty()) {
			LOGGER.info("ThingMagicNXPG2IChangeEASOpSpecResult misses non optional parameter of type customList");

		} else {
			for (Element e : tempList) {
				this.customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}

	/**
	 * Sets the result of the operation.
	 * 
	 * @param result
	 */
	public void setResult(ThingMagicCustomTagOpSpecResultType result) {
		this.result = result;
	}

	/**
	 * Sets the OpSpec ID.
	 * 
	 * @param opSpecID
	 *            OpSpec ID to map the OpSpecResult with an OpSpec id.
	 */
	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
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

	/**
	 * Gets the result of the OpSpec result.
	 * 
	 * @return ThingMagicCustomTagOpSpecResultType reference to the result
	 */
	public ThingMagicCustomTagOpSpecResultType getResult() {
		return this.result;
	}

	/**
	 * Gets the OpSpecID
	 * 
	 * @return UnsignedShort reference to the OpSpecID
	 */
	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}

	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Adds a parameter to the customList
	 * 
	 * @param custom
	 *            parameter to be added
	 */
	public void addToCustomList(Custom custom) {
		// setCustomList may have stored null, so the list is created lazily here.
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

/*
 * Holds the result of an access-command op spec: a result value, the op spec ID it answers and any
 * trailing Custom sub-parameters, and converts it between LLRP binary form and an XML element.
 * encodeBinarySpecific and decodeBinarySpecific must keep the same order: header, result,
 * opSpecID, then Custom entries. encodeXML and decodeXML use Result and OpSpecID children in a
 * fixed vendor namespace. Objects built empty or from XML set the vendor identifier and subtype in
 * the constructor, while objects built from bits read both from the data.
 */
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

public class ThingMagicHiggs2FullLoadImageOpSpecResult extends Custom
		implements AccessCommandOpSpecResult {

	/**
	 * Subtype that tells this result apart from the command class in this package, which carries
	 * 25.
	 */
	public static final int PARAMETER_SUBTYPE = 26;
	private static final Logger LOGGER = Logger
			.getLogger(ThingMagicHiggs2FullLoadImageOpSpecResult.class);

	/**
	 * The op spec this result answers; it is written after result in both encodings.
	 */
	protected UnsignedShort opSpecID;

	/**
	 * Result value; when decoding, its bit width comes from its type's length().
	 */
	protected ThingMagicCustomTagOpSpecResultType result;

	private List<Custom> customList;

	public ThingMagicHiggs2FullLoadImageOpSpecResult() {
		super();
		customList = new LinkedList<Custom>();
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * The header is set before decodeXML because decodeXML reads only Result, OpSpecID and Custom
	 * children.
	 */
	public ThingMagicHiggs2FullLoadImageOpSpecResult(Element element)
			throws InvalidLLRPMessageException {
		super();
		customList = new LinkedList<Custom>();
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * Converts a generic Custom by round-tripping its bits; decodeBinarySpecific supplies the
	 * header from those bits.
	 */
	public ThingMagicHiggs2FullLoadImageOpSpecResult(Custom custom) {
		super();
		customList = new LinkedList<Custom>();
		decodeBinary(custom.encodeBinary());
	}

	public ThingMagicHiggs2FullLoadImageOpSpecResult(LLRPBitList list) {
		super();
		customList = new LinkedList<Custom>();
		decodeBinary(list);
	}

	/**
	 * Appends header, result, opSpecID and each Custom in the order decodeBinarySpecific reads
	 * them, so changing one side breaks round trips.
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			ThingMagicHiggs2FullLoadImageOpSpecResult.LOGGER
					.warn(" vendorIdentifier not set");
		}
		resultBits.append(this.vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			ThingMagicHiggs2FullLoadImageOpSpecResult.LOGGER
					.warn(" parameterSubtype not set");
		}
		resultBits.append(this.parameterSubtype.encodeBinary());
		if (result == null) {
			ThingMagicHiggs2FullLoadImageOpSpecResult.LOGGER
					.warn(" result not set");
		}
		resultBits.append(this.result.encodeBinary());
		if (opSpecID == null) {
			ThingMagicHiggs2FullLoadImageOpSpecResult.LOGGER
					.warn(" opSpecID not set");
		}
		resultBits.append(this.opSpecID.encodeBinary());
		if (customList == null) {
			ThingMagicHiggs2FullLoadImageOpSpecResult.LOGGER
					.info(" customList not set");
		}
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	/**
	 * Ignores ns and uses the fixed vendor namespace; result is checked first, so when both values
	 * are missing the exception names result.
	 */
	@Override
	public Content encodeXML(String name, Namespace ns) {
		Namespace namespace = Namespace.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(name, namespace);
		if (result != null) {
			element.addContent(result.encodeXML("Result", namespace));
		} else {
			LOGGER.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}
		if (opSpecID != null) {
			element.addContent(opSpecID.encodeXML("OpSpecID", namespace));
		} else {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}
		if (customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList) {
				// Each Custom is named by its class name minus its package prefix, so a plain
				// Custom is written as "Custom".
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(
								field.getClass().getPackage().getName() + ".",
								""), namespace));
			}
		}
		return element;
	}

	/**
	 * Reads the fixed fields at a running bit offset, then treats every remaining bit as Custom
	 * sub-parameters.
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int position = 0;
		vendorIdentifier = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		result = new ThingMagicCustomTagOpSpecResultType(binary.subList(
				position, ThingMagicCustomTagOpSpecResultType.length()));
		position += ThingMagicCustomTagOpSpecResultType.length();
		opSpecID = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();
		customList = new LinkedList<Custom>();
		// There is no byte-array field here, so no byte-alignment step comes before the Custom
		// loop.
		int tempLength = 0;
		while (position < binary.length()) {
			new SignedShort(binary.subList(position + 6, 10));
			// The length in bytes comes from the 16-bit field after the first 16 header bits and
			// includes the header; 12 bytes advances position by 96 bits.
			int tempByteLength = new UnsignedShort(binary.subList(position + 16,
					16)).toShort();
			tempLength = tempByteLength * 8;
			// Zero or overlong lengths are rejected, so each pass moves position forward and stays
			// within the data.
			if (tempLength <= 0 || position + tempLength > binary.length()) {
				throw new IllegalArgumentException(
						"invalid Custom parameter length " + tempByteLength);
			}
			customList.add(new Custom(binary.subList(position, tempLength)));
			position += tempLength;
		}
	}

	/**
	 * Missing Result or OpSpecID children leave those fields unchanged; customList is always
	 * rebuilt, and having no Custom children is only logged.
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = element.getChild("Result", element.getNamespace());
		if (temp != null)
			result = new ThingMagicCustomTagOpSpecResultType(temp);
		temp = element.getChild("OpSpecID", element.getNamespace());
		if (temp != null)
			opSpecID = new UnsignedShort(temp);
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",
				element.getNamespace());
		if (tempList == null || tempList.isEmpty()) {
			LOGGER.info("ThingMagicHiggs2FullLoadImageOpSpecResult misses non optional parameter of type customList");
		} else {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}

	public void setResult(ThingMagicCustomTagOpSpecResultType result) {
		this.result = result;
	}

	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	/**
	 * Stores the caller's list itself, so later edits to it show up in the next encoding.
	 */
	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public ThingMagicCustomTagOpSpecResultType getResult() {
		return this.result;
	}

	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}

	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Creates a list if none is set, so a null left by setCustomList does not stop adding.
	 */
	public void addToCustomList(Custom custom) {
		if (customList == null) {
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	/**
	 * Always returns 0, whatever the content.
	 */
	public static Integer length() {
		return 0;
	}

	@Override
	public String getName() {
		return "$parameter.Name";
	}
}

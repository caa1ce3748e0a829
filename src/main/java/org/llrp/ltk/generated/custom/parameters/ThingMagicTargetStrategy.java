/*
 * Encodes and decodes a vendor-specific LLRP Custom parameter, vendor 26554 and subtype 19,
 * holding one ThingMagicC1G2TargetStrategy enumeration value followed by nested Custom parameters.
 * The binary form is vendor, subtype, the enumeration's bits and then each nested parameter back
 * to back. The XML form is a single ThingMagicTargetStrategyValue child plus the nested elements,
 * without vendor or subtype.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicC1G2TargetStrategy;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 19) holding the Gen2 target strategy.
 * Binary: Custom header, vendor, subtype, ThingMagicTargetStrategyValue (ThingMagicC1G2TargetStrategy), then nested Custom parameters.
 * </p>
 */
public class ThingMagicTargetStrategy extends Custom {

	public final static int PARAMETER_SUBTYPE = 19;

	protected ThingMagicC1G2TargetStrategy thingMagicTargetStrategyValue;

	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Presets the vendor and subtype that the XML form lacks; the Element constructor calls this()
	 * first for that reason.
	 */
	public ThingMagicTargetStrategy() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ThingMagicTargetStrategy(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	/**
	 * Skips the presets because decodeBinarySpecific sets the vendor and subtype from the bits.
	 */
	public ThingMagicTargetStrategy(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		// A null value throws MissingParameterException after the vendor and subtype were
		// appended, so the partial result is never returned.
		if (thingMagicTargetStrategyValue == null) {
			throw new MissingParameterException(" thingMagicTargetStrategyValue not set");
		}
		resultBits.append(thingMagicTargetStrategyValue.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		// The namespace argument goes unused; output is always in the thingmagic namespace.
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (thingMagicTargetStrategyValue == null) {
			throw new MissingParameterException(" thingMagicTargetStrategyValue not set");
		}
		elem.addContent(thingMagicTargetStrategyValue.encodeXML("ThingMagicTargetStrategyValue", thingmagicNamespace));
		for (Custom c : customList) {
			elem.addContent(c.encodeXML(c.getClass().getSimpleName(), thingmagicNamespace));
		}
		return elem;
	}

	protected void decodeBinarySpecific(LLRPBitList binary) {
		int offset = 0;
		vendorIdentifier = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		// The width comes from ThingMagicC1G2TargetStrategy.length(), so the offset after it
		// depends only on that type.
		thingMagicTargetStrategyValue = new ThingMagicC1G2TargetStrategy(binary.subList(offset, ThingMagicC1G2TargetStrategy.length()));
		offset += ThingMagicC1G2TargetStrategy.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// Reads the byte length at bits 16 to 31 of each nested header, masks off sign
			// extension and multiplies by 8, so a length of 20 gives 160 bits.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// Guards against a zero length, which would repeat forever, and against one larger
			// than the bits remaining.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		// Looked up in the parent's namespace under the same name encodeXML writes. When absent,
		// the field keeps its previous value.
		temp = element.getChild("ThingMagicTargetStrategyValue", element.getNamespace());
		if (temp != null) {
			thingMagicTargetStrategyValue = new ThingMagicC1G2TargetStrategy(temp);
		}
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	/**
	 * No check here; a null value is caught only when an encoder runs.
	 */
	public void setThingMagicTargetStrategyValue(ThingMagicC1G2TargetStrategy thingMagicTargetStrategyValue) {
		this.thingMagicTargetStrategyValue = thingMagicTargetStrategyValue;
	}

	public ThingMagicC1G2TargetStrategy getThingMagicTargetStrategyValue() {
		return thingMagicTargetStrategyValue;
	}
}

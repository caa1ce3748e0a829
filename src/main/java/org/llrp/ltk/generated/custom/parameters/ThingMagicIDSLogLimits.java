/*
 * Encodes and decodes a vendor-specific LLRP Custom parameter, vendor 26554 and subtype 107. It
 * carries four 16-bit limits in the order extremeLower, lower, upper, extremeUpper, and then any
 * nested Custom parameters. encodeBinarySpecific and decodeBinarySpecific walk the fields in that
 * order, and encodeXML and decodeXML use the same four element names, so reordering or renaming a
 * field means editing all four methods. Neither encoder compares the limits with one another; any
 * four 16-bit values pass.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 107) holding the four temperature limits of an IDS SL900A log.
 * Binary: Custom header, vendor, subtype, extremeLower (u16), lower (u16), upper (u16), extremeUpper (u16), then nested Custom parameters.
 * </p>
 */
public class ThingMagicIDSLogLimits extends Custom {

	/**
	 * Written after the vendor identifier. The binary decoder takes the subtype from the bits
	 * without comparing it with this constant.
	 */
	public final static int PARAMETER_SUBTYPE = 107;

	/**
	 * Each limit is an UnsignedShort written as 16 bits, so values run from 0 to 65535. The code
	 * applies no ordering between the four.
	 */
	protected UnsignedShort extremeLower;
	protected UnsignedShort lower;
	protected UnsignedShort upper;
	protected UnsignedShort extremeUpper;

	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Presets the vendor and subtype, which the XML form never carries. The Element constructor
	 * depends on this by calling this() before decodeXML.
	 */
	public ThingMagicIDSLogLimits() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ThingMagicIDSLogLimits(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	/**
	 * Calls super(), not this(), since decodeBinarySpecific reads the vendor and subtype from the
	 * bits.
	 */
	public ThingMagicIDSLogLimits(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		// Each check runs just before its append. A later null therefore throws
		// MissingParameterException after earlier fields are already in the local list, which is
		// then dropped.
		if (extremeLower == null) {
			throw new MissingParameterException(" extremeLower not set");
		}
		resultBits.append(extremeLower.encodeBinary());
		if (lower == null) {
			throw new MissingParameterException(" lower not set");
		}
		resultBits.append(lower.encodeBinary());
		if (upper == null) {
			throw new MissingParameterException(" upper not set");
		}
		resultBits.append(upper.encodeBinary());
		if (extremeUpper == null) {
			throw new MissingParameterException(" extremeUpper not set");
		}
		resultBits.append(extremeUpper.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		// The namespace argument is ignored; the element and every child are placed in the
		// thingmagic namespace whatever the caller passes.
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (extremeLower == null) {
			throw new MissingParameterException(" extremeLower not set");
		}
		elem.addContent(extremeLower.encodeXML("extremeLower", thingmagicNamespace));
		if (lower == null) {
			throw new MissingParameterException(" lower not set");
		}
		elem.addContent(lower.encodeXML("lower", thingmagicNamespace));
		if (upper == null) {
			throw new MissingParameterException(" upper not set");
		}
		elem.addContent(upper.encodeXML("upper", thingmagicNamespace));
		if (extremeUpper == null) {
			throw new MissingParameterException(" extremeUpper not set");
		}
		elem.addContent(extremeUpper.encodeXML("extremeUpper", thingmagicNamespace));
		// Nested entries are named from their runtime class, so a plain Custom becomes a Custom
		// element, the name decodeXML later searches for.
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
		extremeLower = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();
		lower = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();
		upper = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();
		extremeUpper = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
		// The fixed part ends here at 32 + 32 + 4 × 16 = 128 bits, and every remaining bit is
		// taken as nested parameters.
		offset += UnsignedShort.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// The mask turns the signed short back into the range 0 to 65535, so a length field of
			// 0xFFFF means 65535 bytes, not -1.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// A length of zero, or one larger than the bits left, throws IllegalArgumentException.
			// For example, 64 bits left and a length field of 10 gives 80 bits and fails.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("extremeLower", element.getNamespace());
		if (temp != null) {
			extremeLower = new UnsignedShort(temp);
		}
		temp = element.getChild("lower", element.getNamespace());
		if (temp != null) {
			lower = new UnsignedShort(temp);
		}
		temp = element.getChild("upper", element.getNamespace());
		if (temp != null) {
			upper = new UnsignedShort(temp);
		}
		temp = element.getChild("extremeUpper", element.getNamespace());
		if (temp != null) {
			extremeUpper = new UnsignedShort(temp);
		}
		// Replacing the list first means decoding drops any nested parameters the object held
		// before.
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setExtremeLower(UnsignedShort extremeLower) {
		this.extremeLower = extremeLower;
	}

	public UnsignedShort getExtremeLower() {
		return extremeLower;
	}

	public void setLower(UnsignedShort lower) {
		this.lower = lower;
	}

	public UnsignedShort getLower() {
		return lower;
	}

	public void setUpper(UnsignedShort upper) {
		this.upper = upper;
	}

	public UnsignedShort getUpper() {
		return upper;
	}

	public void setExtremeUpper(UnsignedShort extremeUpper) {
		this.extremeUpper = extremeUpper;
	}

	public UnsignedShort getExtremeUpper() {
		return extremeUpper;
	}
}

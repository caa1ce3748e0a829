/*
 * Carries an initial Q setting as a vendor-specific Custom parameter that converts to and from
 * LLRP binary and XML. Binary output is the vendor and subtype, the qEnable bit padded by seven
 * reserved bits to a byte, the optional qValue parameter, then any further Custom parameters.
 * Decoding reads the fixed part, walks the remaining bits as length-prefixed parameters, and lifts
 * a leading qValue out of that run. Both encoders throw MissingParameterException while qEnable is
 * null, and the XML encoder places every child in the thingmagic namespace.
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
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 177) holding the initial Q setting: qEnable, then an optional qValue.
 * Binary: Custom header, vendor, subtype, qEnable (u1 + 7 reserved bits), qValue (optional), then nested Custom parameters.
 * </p>
 */
public class InitQ extends Custom {

	/**
	 * Written by the no-argument constructor. Binary decoding overwrites it with whatever subtype
	 * the bits carry.
	 */
	public final static int PARAMETER_SUBTYPE = 177;

	/**
	 * Required: both encoders refuse to run while it is null, and decodeXML leaves it null when no
	 * qEnable child exists.
	 */
	protected Bit qEnable;

	/** the 7 reserved bits that fill the byte of qEnable */
	private BitList reserved0 = new BitList(7);

	/** optional */
	protected qValue qValueParameter;

	/**
	 * Nested parameters that follow qValue, in wire order. Each decode replaces the list instead
	 * of appending to it.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	public InitQ() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public InitQ(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	/**
	 * Calls super() rather than this(), so vendor and subtype come from the decoded bits and not
	 * from the defaults.
	 */
	public InitQ(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (qEnable == null) {
			throw new MissingParameterException(" qEnable not set");
		}
		resultBits.append(qEnable.encodeBinary());
		// Seven padding bits, so qEnable and the padding fill exactly one byte and the next field
		// starts on a byte boundary.
		resultBits.append(reserved0.encodeBinary());
		// Left out entirely when unset. On decode, its presence is recognised only by the vendor
		// and subtype of the first nested parameter.
		if (qValueParameter != null) {
			resultBits.append(qValueParameter.encodeBinary());
		}
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (qEnable == null) {
			throw new MissingParameterException(" qEnable not set");
		}
		elem.addContent(qEnable.encodeXML("qEnable", thingmagicNamespace));
		if (qValueParameter != null) {
			elem.addContent(qValueParameter.encodeXML("qValue", thingmagicNamespace));
		}
		for (Custom c : customList) {
			// Each nested parameter is named after the simple name of its runtime class. For a
			// plain Custom that name is Custom, which is the name decodeXML looks for.
			elem.addContent(c.encodeXML(c.getClass().getSimpleName(), thingmagicNamespace));
		}
		return elem;
	}

	protected void decodeBinarySpecific(LLRPBitList binary) {
		int offset = 0;
		// The bits handed in start at the vendor identifier. The parameter header is expected to
		// be gone before this method runs.
		vendorIdentifier = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		qEnable = new Bit(binary.subList(offset, Bit.length()));
		offset += Bit.length();
		// the reserved bits are skipped
		offset += reserved0.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// Bits 16 to 31 of each nested parameter hold its total length in bytes. Masking with
			// 0xFFFF removes the sign extension: a length field of 0x8000 gives 32768 bytes rather
			// than a negative number, and a length field of 12 gives 96 bits.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// A length of zero would never advance the loop, and an oversized length would read
			// past the end. Both cases stop with an exception that names the length and the
			// offset.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
		// the first nested parameter is the optional qValue when its vendor and subtype say so
		if (!customList.isEmpty() && customList.get(0).getVendorIdentifier().intValue() == 26554
				&& customList.get(0).getParameterSubtype().intValue() == qValue.PARAMETER_SUBTYPE) {
			// Re-encodes the generic parameter and decodes it again as qValue. It is removed from
			// customList so the next encode does not write it twice.
			qValueParameter = new qValue(customList.remove(0).encodeBinary());
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		// Children are looked up in the parent's own namespace, so the input must use one
		// namespace for the parent and its children.
		temp = element.getChild("qEnable", element.getNamespace());
		if (temp != null) {
			qEnable = new Bit(temp);
		}
		temp = element.getChild("qValue", element.getNamespace());
		if (temp != null) {
			qValueParameter = new qValue(temp);
		}
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setQEnable(Bit qEnable) {
		this.qEnable = qEnable;
	}

	public Bit getQEnable() {
		return qEnable;
	}

	/**
	 * Passing null leaves qValue out of both encodings.
	 */
	public void setQValue(qValue qValueParameter) {
		this.qValueParameter = qValueParameter;
	}

	public qValue getQValue() {
		return qValueParameter;
	}
}

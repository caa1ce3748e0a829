/*
 * Encodes and decodes a vendor custom LLRP parameter that carries one unsigned byte plus any
 * nested Custom parameters, in binary and in XML. The no-argument and XML constructors preset the
 * vendor identifier and subtype, while the binary constructor leaves them to be read from the
 * bits. Both encoders write the byte before the nested parameters and throw while the byte is
 * unset. The binary decoder reads the fields back in the encoder's order.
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
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 180) holding the Q value that InitQ may hold.
 * Binary: Custom header, vendor, subtype, value (u8), then nested Custom parameters.
 * </p>
 */
public class qValue extends Custom {

	public final static int PARAMETER_SUBTYPE = 180;

	protected UnsignedByte value;

	private List<Custom> customList = new LinkedList<Custom>();

	public qValue() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * this() runs first because decodeXML reads only the byte and the nested parameters, not the
	 * vendor identifier or subtype.
	 */
	public qValue(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	public qValue(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (value == null) {
			throw new MissingParameterException(" value not set");
		}
		resultBits.append(value.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (value == null) {
			throw new MissingParameterException(" value not set");
		}
		elem.addContent(value.encodeXML("value", thingmagicNamespace));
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
		value = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		// Each nested parameter begins with 16 header bits and then a 16-bit length in bytes,
		// hence offset + 16; a length field of 12 gives 12 * 8 = 96 bits. The mask keeps large
		// fields positive: 0x8000 reads as short -32768 and becomes 32768.
		while (offset < binary.length()) {
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// A zero length would never move the offset, and one past the end would read beyond
			// the input, so both end decoding with an exception.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("value", element.getNamespace());
		if (temp != null) {
			value = new UnsignedByte(temp);
		}
		// The list is replaced rather than appended to, so a second decode drops the nested
		// parameters of the first.
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setValue(UnsignedByte value) {
		this.value = value;
	}

	public UnsignedByte getValue() {
		return value;
	}
}

/*
 * Encodes and decodes a vendor custom LLRP parameter that carries one flag bit, padded by 7
 * reserved bits to a full byte, plus any nested Custom parameters, in binary and in XML. The
 * no-argument and XML constructors preset the vendor identifier and subtype; the binary
 * constructor leaves them to be read from the bits. Binary encoding writes vendor, subtype, the
 * bit, the reserved bits and then the nested parameters, and decoding walks the same layout. The
 * XML form carries only the bit and the nested parameters.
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
 * ThingMagic custom parameter (vendor 26554, subtype 178) holding whether the reader sends Select before inventory.
 * Binary: Custom header, vendor, subtype, selectValue (u1 + 7 reserved bits), then nested Custom parameters.
 * </p>
 */
public class sendSelect extends Custom {

	public final static int PARAMETER_SUBTYPE = 178;

	protected Bit selectValue;

	/** the 7 reserved bits that fill the byte of selectValue */
	private BitList reserved0 = new BitList(7);

	private List<Custom> customList = new LinkedList<Custom>();

	public sendSelect() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public sendSelect(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	public sendSelect(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (selectValue == null) {
			throw new MissingParameterException(" selectValue not set");
		}
		resultBits.append(selectValue.encodeBinary());
		// Written straight after the bit so the field takes 1 + 7 = 8 bits and every nested
		// parameter starts on a byte boundary.
		resultBits.append(reserved0.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (selectValue == null) {
			throw new MissingParameterException(" selectValue not set");
		}
		// Only the bit gets an element; the reserved bits have no XML form.
		elem.addContent(selectValue.encodeXML("selectValue", thingmagicNamespace));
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
		selectValue = new Bit(binary.subList(offset, Bit.length()));
		offset += Bit.length();
		// the reserved bits are skipped
		offset += reserved0.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// The byte length sits 16 bits into each nested header; a field of 5 gives 5 * 8 = 40
			// bits, and the mask turns a negative short such as -1 back into 65535.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// Rejecting zero and overlong lengths stops the loop from stalling on a zero-length
			// entry or reading past the input.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("selectValue", element.getNamespace());
		if (temp != null) {
			selectValue = new Bit(temp);
		}
		// A fresh list on each decode, so nested parameters are never carried over from an earlier
		// call.
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setSelectValue(Bit selectValue) {
		this.selectValue = selectValue;
	}

	public Bit getSelectValue() {
		return selectValue;
	}
}

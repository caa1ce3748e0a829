/*
 * Carries a product group name as a vendor-specific Custom parameter that converts to and from
 * binary and XML. The binary body is the vendor and subtype, the name as a count-prefixed UTF-8
 * string, then a run of nested Custom parameters. Decoding walks that run using each parameter's
 * own length field. Both encoders throw MissingParameterException while the name is null, and
 * decodeXML leaves it null when the ProductGroup child is absent.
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
import org.llrp.ltk.types.UTF8String;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 174) holding the reader's product group name.
 * Binary: Custom header, vendor, subtype, ProductGroup (utf8v), then nested Custom parameters.
 * </p>
 */
public class ReaderProductGroup extends Custom {

	/**
	 * Default written by the no-argument constructor. The binary constructor takes the subtype
	 * from the bits instead.
	 */
	public final static int PARAMETER_SUBTYPE = 174;

	/**
	 * Required field. A null value blocks binary and XML encoding alike.
	 */
	protected UTF8String productGroup;

	/**
	 * Trailing nested parameters in wire order. Both decoders replace the list, so re-decoding
	 * never keeps old entries.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	public ReaderProductGroup() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ReaderProductGroup(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	/**
	 * Skips this() on purpose: vendor and subtype are read from the bits, not preset.
	 */
	public ReaderProductGroup(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (productGroup == null) {
			throw new MissingParameterException(" productGroup not set");
		}
		// The string writes its own count prefix, so the nested parameters start right after its
		// last character.
		resultBits.append(productGroup.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (productGroup == null) {
			throw new MissingParameterException(" productGroup not set");
		}
		// Written under the thingmagic namespace whatever namespace the caller passes in.
		// decodeXML then reads children in the parent's namespace.
		elem.addContent(productGroup.encodeXML("ProductGroup", thingmagicNamespace));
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
		// a 16-bit count, then 8 bits a character, as DeviceInformationCapabilities reads UTF8String
		int productGroupSize = UnsignedShort.length() + UTF8String.length()
				* (new UnsignedShort(binary.subList(offset, UnsignedShort.length())).toShort() & 0xFFFF);
		// The slice includes the count itself, so UTF8String reads its own prefix. A count of 5
		// takes 16 + 5 × 8 = 56 bits, and offset advances by the same amount. The mask keeps
		// counts above 32767 positive.
		productGroup = new UTF8String(binary.subList(offset, productGroupSize));
		offset += productGroupSize;

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// Bits 16 to 31 of a nested parameter hold its total size in bytes. A field of 20
			// gives 160 bits. The 0xFFFF mask stops sizes of 32768 bytes or more from turning
			// negative.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// Rejects a zero size, which would stall the loop, and a size running past the
			// remaining bits.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("ProductGroup", element.getNamespace());
		if (temp != null) {
			productGroup = new UTF8String(temp);
		}
		customList = new LinkedList<Custom>();
		// Only children named Custom in the parent's namespace are collected. Any other child is
		// ignored.
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setProductGroup(UTF8String productGroup) {
		this.productGroup = productGroup;
	}

	public UTF8String getProductGroup() {
		return productGroup;
	}
}

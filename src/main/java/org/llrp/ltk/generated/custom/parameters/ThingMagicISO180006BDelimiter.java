/*
 * Encodes and decodes a vendor-specific LLRP Custom parameter, vendor 26554 and subtype 72,
 * followed by nested Custom parameters. Its only fixed field is an ISO18K6BDelimiter enumeration
 * value. The enumeration type supplies its own bit width through length(), encodeBinary and
 * encodeXML, so this class only orders the pieces and checks that the value is set.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustom18K6BDelimiter;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 72) holding the ISO 18000-6B delimiter.
 * Binary: Custom header, vendor, subtype, ISO18K6BDelimiter (ThingMagicCustom18K6BDelimiter), then nested Custom parameters.
 * </p>
 */
public class ThingMagicISO180006BDelimiter extends Custom {

	public final static int PARAMETER_SUBTYPE = 72;

	/**
	 * The field name starts with a lowercase i, while the XML element and accessors use
	 * ISO18K6BDelimiter. The literal in encodeXML and the one in decodeXML must stay identical for
	 * the value to be read back.
	 */
	protected ThingMagicCustom18K6BDelimiter iSO18K6BDelimiter;

	private List<Custom> customList = new LinkedList<Custom>();

	public ThingMagicISO180006BDelimiter() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ThingMagicISO180006BDelimiter(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	public ThingMagicISO180006BDelimiter(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (iSO18K6BDelimiter == null) {
			throw new MissingParameterException(" iSO18K6BDelimiter not set");
		}
		// Its width comes from ThingMagicCustom18K6BDelimiter.length(), which decodeBinarySpecific
		// also uses to advance the offset, so both sides agree on where the nested parameters
		// start.
		resultBits.append(iSO18K6BDelimiter.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (iSO18K6BDelimiter == null) {
			throw new MissingParameterException(" iSO18K6BDelimiter not set");
		}
		// The element name must match the one decodeXML looks for, or the value is silently
		// skipped on read-back.
		elem.addContent(iSO18K6BDelimiter.encodeXML("ISO18K6BDelimiter", thingmagicNamespace));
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
		iSO18K6BDelimiter = new ThingMagicCustom18K6BDelimiter(binary.subList(offset, ThingMagicCustom18K6BDelimiter.length()));
		// The nested-parameter scan starts right after the enumeration's bits.
		offset += ThingMagicCustom18K6BDelimiter.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		while (offset < binary.length()) {
			// Bits 16 to 31 of a nested header hold its byte count. The 0xFFFF mask stops counts
			// of 32768 and above from turning negative, and Byte.SIZE converts the count to bits.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// A zero count would never advance the loop and a count beyond what is left would
			// overrun, so both throw IllegalArgumentException.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("ISO18K6BDelimiter", element.getNamespace());
		// Left null when the element is missing, which makes both encoders throw until
		// setISO18K6BDelimiter is called.
		if (temp != null) {
			iSO18K6BDelimiter = new ThingMagicCustom18K6BDelimiter(temp);
		}
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setISO18K6BDelimiter(ThingMagicCustom18K6BDelimiter iSO18K6BDelimiter) {
		this.iSO18K6BDelimiter = iSO18K6BDelimiter;
	}

	public ThingMagicCustom18K6BDelimiter getISO18K6BDelimiter() {
		return iSO18K6BDelimiter;
	}
}

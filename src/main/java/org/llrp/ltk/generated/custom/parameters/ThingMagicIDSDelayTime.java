/*
 * Encodes and decodes a vendor-specific LLRP Custom parameter, vendor 26554 and subtype 104,
 * followed by nested Custom parameters. Its fixed part is an 8-bit delayMode, a 16-bit delayTime
 * and a one-bit timerEnable, padded out to a whole byte by seven reserved bits. The reserved bits
 * exist only in the binary form: they are written on encode, skipped on decode and absent from the
 * XML. All three values must be set before either encoder is called.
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
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * ThingMagic custom parameter (vendor 26554, subtype 104) holding the delay settings of an IDS SL900A log.
 * Binary: Custom header, vendor, subtype, delayMode (u8), delayTime (u16), timerEnable (u1 + 7 reserved bits), then nested Custom parameters.
 * </p>
 */
public class ThingMagicIDSDelayTime extends Custom {

	public final static int PARAMETER_SUBTYPE = 104;

	protected UnsignedByte delayMode;
	protected UnsignedShort delayTime;
	protected Bit timerEnable;

	/** the 7 reserved bits that fill the byte of timerEnable */
	private BitList reserved0 = new BitList(7);

	/**
	 * Nested Custom parameters appended after the fixed fields. Decoding replaces this list with a
	 * fresh one instead of adding to it.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Presets vendor 26554 and the subtype because neither is carried in the XML form. The XML
	 * constructor relies on this by calling this() first.
	 */
	public ThingMagicIDSDelayTime() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ThingMagicIDSDelayTime(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	public ThingMagicIDSDelayTime(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		if (delayMode == null) {
			throw new MissingParameterException(" delayMode not set");
		}
		resultBits.append(delayMode.encodeBinary());
		if (delayTime == null) {
			throw new MissingParameterException(" delayTime not set");
		}
		resultBits.append(delayTime.encodeBinary());
		// timerEnable is checked only after delayMode and delayTime have been appended, so a throw
		// here abandons the whole partial bit list.
		if (timerEnable == null) {
			throw new MissingParameterException(" timerEnable not set");
		}
		resultBits.append(timerEnable.encodeBinary());
		// The reserved bits are written from this object's own BitList, never from received data,
		// since decoding only skips them. They keep the fixed part at 32 + 32 + 8 + 16 + 1 + 7 =
		// 96 bits, a whole number of bytes, so the byte-sized nested parameters line up.
		resultBits.append(reserved0.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (delayMode == null) {
			throw new MissingParameterException(" delayMode not set");
		}
		elem.addContent(delayMode.encodeXML("delayMode", thingmagicNamespace));
		if (delayTime == null) {
			throw new MissingParameterException(" delayTime not set");
		}
		elem.addContent(delayTime.encodeXML("delayTime", thingmagicNamespace));
		if (timerEnable == null) {
			throw new MissingParameterException(" timerEnable not set");
		}
		elem.addContent(timerEnable.encodeXML("timerEnable", thingmagicNamespace));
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
		delayMode = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		delayTime = new UnsignedShort(binary.subList(offset, UnsignedShort.length()));
		offset += UnsignedShort.length();
		timerEnable = new Bit(binary.subList(offset, Bit.length()));
		offset += Bit.length();
		// the reserved bits are skipped
		offset += reserved0.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		// Scanning starts at bit 96: the 89 bits through timerEnable plus the seven reserved bits
		// skipped just above.
		while (offset < binary.length()) {
			// Bits 16 to 31 of each nested parameter hold its length in bytes. Multiplying by
			// Byte.SIZE converts that to bits, so a length of 12 spans 96 bits.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// A zero length would leave the offset unchanged and spin forever, and a length beyond
			// the remaining bits would read past the end. Both throw IllegalArgumentException.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		temp = element.getChild("delayMode", element.getNamespace());
		if (temp != null) {
			delayMode = new UnsignedByte(temp);
		}
		temp = element.getChild("delayTime", element.getNamespace());
		if (temp != null) {
			delayTime = new UnsignedShort(temp);
		}
		// Missing children leave the previous values in place, so decoding into a reused object
		// can mix old and new settings.
		temp = element.getChild("timerEnable", element.getNamespace());
		if (temp != null) {
			timerEnable = new Bit(temp);
		}
		customList = new LinkedList<Custom>();
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setDelayMode(UnsignedByte delayMode) {
		this.delayMode = delayMode;
	}

	public UnsignedByte getDelayMode() {
		return delayMode;
	}

	public void setDelayTime(UnsignedShort delayTime) {
		this.delayTime = delayTime;
	}

	public UnsignedShort getDelayTime() {
		return delayTime;
	}

	public void setTimerEnable(Bit timerEnable) {
		this.timerEnable = timerEnable;
	}

	public Bit getTimerEnable() {
		return timerEnable;
	}
}

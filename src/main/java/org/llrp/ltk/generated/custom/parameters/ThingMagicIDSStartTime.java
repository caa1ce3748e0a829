/*
 * Encodes and decodes a vendor-specific LLRP Custom parameter, vendor 26554 and subtype 108,
 * followed by nested Custom parameters. It carries a start time as six unsigned bytes in the order
 * seconds, minutes, hours, day, month, year. The binary form packs the six bytes straight after
 * the vendor and subtype, and the XML form writes them as six child elements in the same order.
 * All six must be non-null before either encoder runs, and decodeXML fills in only the ones
 * present.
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
 * ThingMagic custom parameter (vendor 26554, subtype 108) holding the start time of an IDS SL900A log.
 * Binary: Custom header, vendor, subtype, seconds (u8), minutes (u8), hours (u8), day (u8), month (u8), year (u8), then nested Custom parameters.
 * </p>
 */
public class ThingMagicIDSStartTime extends Custom {

	/**
	 * Placed after the vendor identifier on encode. decodeBinarySpecific copies whatever subtype
	 * the bits contain.
	 */
	public final static int PARAMETER_SUBTYPE = 108;

	/**
	 * Each of the six time fields is one unsigned byte, 0 to 255. The code checks no calendar
	 * ranges, so 61 seconds or month 13 encodes without error.
	 */
	protected UnsignedByte seconds;
	protected UnsignedByte minutes;
	protected UnsignedByte hours;
	protected UnsignedByte day;
	protected UnsignedByte month;
	protected UnsignedByte year;

	/**
	 * Nested Custom parameters written after year. Within this class they are filled only by the
	 * two decode methods, each of which replaces the list.
	 */
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Vendor 26554 and the subtype are set here because the XML encoding omits them.
	 */
	public ThingMagicIDSStartTime() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	public ThingMagicIDSStartTime(final Element element) throws InvalidLLRPMessageException {
		this();
		this.decodeXML(element);
	}

	/**
	 * Uses super(), so nothing is preset; decodeBinarySpecific reads the vendor and subtype from
	 * its bits.
	 */
	public ThingMagicIDSStartTime(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		resultBits.append(vendorIdentifier.encodeBinary());
		resultBits.append(parameterSubtype.encodeBinary());
		// The six checks run in field order, so when several fields are missing the exception
		// names the earliest one, seconds before minutes and so on.
		if (seconds == null) {
			throw new MissingParameterException(" seconds not set");
		}
		resultBits.append(seconds.encodeBinary());
		if (minutes == null) {
			throw new MissingParameterException(" minutes not set");
		}
		resultBits.append(minutes.encodeBinary());
		if (hours == null) {
			throw new MissingParameterException(" hours not set");
		}
		resultBits.append(hours.encodeBinary());
		if (day == null) {
			throw new MissingParameterException(" day not set");
		}
		resultBits.append(day.encodeBinary());
		if (month == null) {
			throw new MissingParameterException(" month not set");
		}
		resultBits.append(month.encodeBinary());
		if (year == null) {
			throw new MissingParameterException(" year not set");
		}
		resultBits.append(year.encodeBinary());
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	public Content encodeXML(String elementName, Namespace namespace) {
		// Built on each call; the namespace parameter plays no part.
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element elem = new Element(elementName, thingmagicNamespace);
		if (seconds == null) {
			throw new MissingParameterException(" seconds not set");
		}
		elem.addContent(seconds.encodeXML("seconds", thingmagicNamespace));
		if (minutes == null) {
			throw new MissingParameterException(" minutes not set");
		}
		elem.addContent(minutes.encodeXML("minutes", thingmagicNamespace));
		if (hours == null) {
			throw new MissingParameterException(" hours not set");
		}
		elem.addContent(hours.encodeXML("hours", thingmagicNamespace));
		if (day == null) {
			throw new MissingParameterException(" day not set");
		}
		elem.addContent(day.encodeXML("day", thingmagicNamespace));
		if (month == null) {
			throw new MissingParameterException(" month not set");
		}
		elem.addContent(month.encodeXML("month", thingmagicNamespace));
		if (year == null) {
			throw new MissingParameterException(" year not set");
		}
		elem.addContent(year.encodeXML("year", thingmagicNamespace));
		// Nested parameters follow the six time fields and are named by their class's simple name.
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
		seconds = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		minutes = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		hours = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		day = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		month = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		year = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		// After year the offset is 32 + 32 + 6 × 8 = 112 bits, and any bits left are nested
		// parameters.
		offset += UnsignedByte.length();

		// the rest is a run of long-form Custom parameters, each sized by its byte length
		customList = new LinkedList<Custom>();
		// The loop ends only when the offset reaches the end. Each step moves by a whole nested
		// parameter, as given by its length field.
		while (offset < binary.length()) {
			// Reads the length from bits 16 to 31 of the nested header and scales bytes to bits,
			// so a field of 8 covers 64 bits.
			int length = (new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF) * Byte.SIZE;
			// Zero would stall the loop and an oversize length would overrun the data, so both
			// raise IllegalArgumentException carrying the length and offset.
			if (length <= 0 || length > binary.length() - offset) {
				throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
			}
			// Nested parameters are decoded as plain Custom objects, regardless of their own
			// vendor or subtype.
			customList.add(new Custom(binary.subList(offset, length)));
			offset += length;
		}
	}

	public void decodeXML(final Element element) throws InvalidLLRPMessageException {
		Element temp;
		// Each child is optional here. An absent element leaves the field unchanged, and the
		// omission only surfaces as MissingParameterException when encoding.
		temp = element.getChild("seconds", element.getNamespace());
		if (temp != null) {
			seconds = new UnsignedByte(temp);
		}
		temp = element.getChild("minutes", element.getNamespace());
		if (temp != null) {
			minutes = new UnsignedByte(temp);
		}
		temp = element.getChild("hours", element.getNamespace());
		if (temp != null) {
			hours = new UnsignedByte(temp);
		}
		temp = element.getChild("day", element.getNamespace());
		if (temp != null) {
			day = new UnsignedByte(temp);
		}
		temp = element.getChild("month", element.getNamespace());
		if (temp != null) {
			month = new UnsignedByte(temp);
		}
		temp = element.getChild("year", element.getNamespace());
		if (temp != null) {
			year = new UnsignedByte(temp);
		}
		customList = new LinkedList<Custom>();
		// Only children named Custom in the parent's namespace are read.
		for (Object o : element.getChildren("Custom", element.getNamespace())) {
			customList.add(new Custom((Element) o));
		}
	}

	public void setSeconds(UnsignedByte seconds) {
		this.seconds = seconds;
	}

	public UnsignedByte getSeconds() {
		return seconds;
	}

	public void setMinutes(UnsignedByte minutes) {
		this.minutes = minutes;
	}

	public UnsignedByte getMinutes() {
		return minutes;
	}

	public void setHours(UnsignedByte hours) {
		this.hours = hours;
	}

	public UnsignedByte getHours() {
		return hours;
	}

	public void setDay(UnsignedByte day) {
		this.day = day;
	}

	public UnsignedByte getDay() {
		return day;
	}

	public void setMonth(UnsignedByte month) {
		this.month = month;
	}

	public UnsignedByte getMonth() {
		return month;
	}

	public void setYear(UnsignedByte year) {
		this.year = year;
	}

	public UnsignedByte getYear() {
		return year;
	}
}

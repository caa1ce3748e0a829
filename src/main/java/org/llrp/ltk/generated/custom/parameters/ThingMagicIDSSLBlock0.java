package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter carrying five fields (raw, TimeMax, TimeMin, TimeStd, Ea). It acts as both an
 * access command op spec and its result. The binary layout and the XML layout list the fields in
 * different orders, so each side has to be changed on its own.
 */
public class ThingMagicIDSSLBlock0 extends Custom implements AccessCommandOpSpec, AccessCommandOpSpecResult {
	/**
	 * Subtype value that tells this parameter apart from other custom parameters under the same
	 * vendor identifier. Every constructor except the Custom and bit-list ones sets it.
	 */
	public static final int PARAMETER_SUBTYPE = 122;
	private static final Logger LOGGER = Logger.getLogger(org.llrp.ltk.generated.custom.parameters.ThingMagicIDSSLBlock0.class);
	protected UnsignedByte ea;
	protected UnsignedInteger raw;
	protected UnsignedByte timeMax;
	protected UnsignedByte timeMin;
	protected UnsignedByte timeStd;
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Constructor for empty ThingMagicIDSSLBlock0 object.
	 */
	public ThingMagicIDSSLBlock0() {
		// The Custom and bit-list constructors skip these two assignments and take the vendor and
		// subtype from the decoded bits instead.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock0 object from jdom.Element.
	 * @param element
	 *            jdom.Element to be decoded to a ThingMagicIDSSLBlock0 object
	 * @throws InvalidLLRPMessageException
	 *             if no valid ThingMagicIDSSLBlock0 object can be constructed from the element
	 */
	public ThingMagicIDSSLBlock0(Element element) throws InvalidLLRPMessageException {
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		this.decodeXML(element);
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock0 object from Custom object.
	 * @param custom
	 *            Custom object to be decoded to a ThingMagicIDSSLBlock0 object
	 */
	public ThingMagicIDSSLBlock0(Custom custom) {
		// Goes through a full binary encode and decode, so the Custom passed in must already hold
		// a payload laid out like this class.
		this.decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock0 object from binary representation
	 * @param binary
	 *            bit list to decode the ThingMagicIDSSLBlock0 object from
	 */
	public ThingMagicIDSSLBlock0(LLRPBitList binary) {
		this.decodeBinary(binary);
	}

	/**
	 * Encode ThingMagicIDSSLBlock0 object in binary representation.
	 * @return Binary representation of the ThingMagicIDSSLBlock0 object
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Binary order is vendor, subtype, raw, TimeMax, TimeMin, TimeStd, Ea. This must match
		// decodeBinarySpecific exactly, since fields carry no tags. Example: 32+32+32+8+8+8+8 =
		// 128 bits before any trailing custom parameters.
		LLRPBitList resultBits = new LLRPBitList();
		// A missing field is only logged here. The append right after it then fails on the null,
		// unlike encodeXML, which throws MissingParameterException.
		if (null == vendorIdentifier) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());

		if (null == parameterSubtype) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());

		if (null == raw) {
			LOGGER.warn(" raw not set");
		}
		resultBits.append(raw.encodeBinary());
		
		if (null == timeMax) {
			LOGGER.warn(" timeMax not set");
		}
		resultBits.append(timeMax.encodeBinary());
		
		if (null == timeMin) {
			LOGGER.warn(" timeMin not set");
		}
		resultBits.append(timeMin.encodeBinary());
		
		if (null == timeStd) {
			LOGGER.warn(" timeStd not set");
		}
		resultBits.append(timeStd.encodeBinary());
		
		if (null == ea) {
			LOGGER.warn(" ea not set");
		}
		resultBits.append(ea.encodeBinary());
		
		// The loop below still runs when the list is null, so clearing the list must go through
		// setCustomList with an empty list, not null.
		if (null == customList) {
			LOGGER.info(" customList not set");
		}
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
	}

	/**
	 * Encode ThingMagicIDSSLBlock0 object as xml data.
	 * @param name
	 *            the name of the enclosing tag the content should be inserted into
	 * @param xmlns
	 *            the namespace shorthand for the xml namespace (e.g. tns)
	 * @return jdom.Content object representing ThingMagicIDSSLBlock0 object as xml
	 */
	@Override
	public Content encodeXML(String name, Namespace xmlns) {
		// The namespace is fixed here, and the xmlns argument is ignored.
		Namespace namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		Element element = new Element(name, namespace);

		// All five value fields are required for XML output; the first one missing aborts the
		// whole encode.
		if (null == raw) {
			LOGGER.warn(" raw not set");
			throw new MissingParameterException(" raw not set");
		}
		element.addContent(raw.encodeXML("raw", namespace));
		
		if (null == timeMax) {
			LOGGER.warn(" timeMax not set");
			throw new MissingParameterException(" timeMax not set");
		}
		element.addContent(timeMax.encodeXML("TimeMax", namespace));
		
		if (null == timeMin) {
			LOGGER.warn(" timeMin not set");
			throw new MissingParameterException(" timeMin not set");
		}
		element.addContent(timeMin.encodeXML("TimeMin", namespace));
		
		if (null == timeStd) {
			LOGGER.warn(" timeStd not set");
			throw new MissingParameterException(" timeStd not set");
		}
		element.addContent(timeStd.encodeXML("TimeStd", namespace));
		
		if (null == ea) {
			LOGGER.warn(" ea not set");
			throw new MissingParameterException(" ea not set");
		}
		element.addContent(ea.encodeXML("Ea", namespace));

		if (null == customList) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList) {
				// The child element name is the simple class name, made by stripping the package
				// prefix from the full class name.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + ".", ""), namespace));
			}
		}

		return element;
	}

	/**
	 * Decode ThingMagicIDSSLBlock0 object from binary representation.
	 * @param binary
	 *            bit list to decode the ThingMagicIDSSLBlock0 object from
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Fields are read at fixed offsets. Input shorter than the fixed part fails in subList
		// rather than yielding partial fields.
		int position = 0;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		raw = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		timeMax = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		timeMin = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		timeStd = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		ea = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		customList = new LinkedList<Custom>();
		// trailing custom parameters are parsed and stored in customList
		while (position < binary.length()) {
			int size = 0;
			// The result is discarded. These 10 bits, after a 6-bit lead, are read only to stay in
			// step with the header layout of a nested parameter.
			new SignedShort(binary.subList(position + 6, 10));
			// Bits 16..31 of a nested parameter are its length in bytes. The mask turns a negative
			// short back into 0..65535.
			size = (new UnsignedShort(binary.subList(position + 6 + 10, 16))).toShort() & 0xFFFF;
			// Converts the byte length to bits. Example: length 12 gives 96 bits.
			size *= 8;
			// A zero or overlong length would loop forever or run past the buffer. Decoding stops
			// there, and whatever follows is dropped silently.
			if (size <= 0 || size > binary.length() - position) {
				LOGGER.warn("invalid custom parameter length " + size + " at position " + position);
				break;
			}
			// Each nested parameter is decoded and kept in customList.
			customList.add(new Custom(binary.subList(position, size)));
			position += size;
		}
	}

	/**
	 * Decode ThingMagicIDSSLBlock0 object from xml data.
	 * @param element
	 *            jdom.Element to decode the ThingMagicIDSSLBlock0 from
	 * @throws InvalidLLRPMessageException
	 *             if not a valid ThingMagicIDSSLBlock0 can be decoded from the input
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		// Missing child elements leave their fields as they were, which after the element
		// constructor means null. A later encode then fails.
		Element temp = null;
		temp = element.getChild("raw", element.getNamespace());
		if (temp != null) {
			raw = new UnsignedInteger(temp);
		}
		
		temp = element.getChild("TimeMax", element.getNamespace());
		if (temp != null) {
			timeMax = new UnsignedByte(temp);
		}
		
		temp = element.getChild("TimeMin", element.getNamespace());
		if (temp != null) {
			timeMin = new UnsignedByte(temp);
		}
		
		temp = element.getChild("TimeStd", element.getNamespace());
		if (temp != null) {
			timeStd = new UnsignedByte(temp);
		}
		
		temp = element.getChild("Ea", element.getNamespace());
		if (temp != null) {
			ea = new UnsignedByte(temp);
		}
		
		// Replaces any earlier list. Having no Custom children is logged as info and is not an
		// error.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom", element.getNamespace());
		if ((null == tempList) || (tempList.isEmpty())) {
			LOGGER.info("ThingMagicIDSSLBlock0 misses non optional parameter of type customList");
		} else {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}

	}

	/**
	 * Set raw.
	 * @param raw
	 *            UnsignedInteger to set
	 */
	public void setraw(UnsignedInteger raw) {
		this.raw = raw;
	}

	/**
	 * Set TimeMax.
	 * @param timeMax
	 *            UnsignedByte to set
	 */
	public void setTimeMax(UnsignedByte timeMax) {
		this.timeMax = timeMax;
	}

	/**
	 * Set TimeMin.
	 * @param timeMin
	 *            UnsignedByte to set
	 */
	public void setTimeMin(UnsignedByte timeMin) {
		this.timeMin = timeMin;
	}

	/**
	 * Set TimeStd.
	 * @param timeStd
	 *            UnsignedByte to set
	 */
	public void setTimeStd(UnsignedByte timeStd) {
		this.timeStd = timeStd;
	}

	/**
	 * Set Ea.
	 * @param ea
	 *            UnsignedByte to set
	 */
	public void setEa(UnsignedByte ea) {
		this.ea = ea;
	}

	/**
	 * Set List of org.llrp.ltk.generated.parameters.Custom objects.
	 * @param customList
	 *            List of org.llrp.ltk.generated.parameters.Custom objects to set
	 */
	public void setCustomList(List<Custom> customList) {
		// Null is accepted but breaks encodeBinarySpecific; addToCustomList recovers from null.
		this.customList = customList;
	}

	/**
	 * Get raw.
	 * @return raw UnsignedInteger value
	 */
	public UnsignedInteger getraw() {
		return this.raw;
	}

	/**
	 * Get TimeMax.
	 * @return timeMax UnsignedByte value
	 */
	public UnsignedByte getTimeMax() {
		return this.timeMax;
	}

	/**
	 * Get TimeMin.
	 * @return timeMin UnsignedByte value
	 */
	public UnsignedByte getTimeMin() {
		return this.timeMin;
	}

	/**
	 * Get TimeStd.
	 * @return timeStd UnsignedByte value
	 */
	public UnsignedByte getTimeStd() {
		return this.timeStd;
	}

	/**
	 * Get Ea.
	 * @return ea UnsignedByte value
	 */
	public UnsignedByte getEa() {
		return this.ea;
	}

	/**
	 * Get List of org.llrp.ltk.generated.parameters.Custom objects.
	 * @return List of org.llrp.ltk.generated.parameters.Custom objects
	 */
	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Add a org.llrp.ltk.generated.parameters.Custom object to customList.
	 * @param custom
	 *            to be added
	 */
	public void addToCustomList(Custom custom) {
		if (customList == null) {
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	/**
	 * Return length.
	 * @return a constant value 0.
	 */
	public static Integer length() {
		// Returns 0 even though the fixed part of the payload is non-empty. It says nothing about
		// the encoded size.
		return 0;
	}

	@Override
	public String getName() {
		// Returns this literal text as it stands, not the class name.
		return "$parameter.Name";
	}

}

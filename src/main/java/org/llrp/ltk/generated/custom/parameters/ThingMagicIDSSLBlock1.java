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
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Custom parameter with a raw word, two 16-bit init values, a sensor byte, two flag bits, 6
 * reserved bits and an RFU byte. Binary and XML order differ, so each side has to be changed on
 * its own.
 */
public class ThingMagicIDSSLBlock1 extends Custom implements AccessCommandOpSpec, AccessCommandOpSpecResult {
	/**
	 * Subtype that separates this block from ThingMagicIDSSLBlock0 (122) under the same vendor
	 * identifier.
	 */
	public static final int PARAMETER_SUBTYPE = 123;
	private static final Logger LOGGER = Logger.getLogger(org.llrp.ltk.generated.custom.parameters.ThingMagicIDSSLBlock1.class);
	protected Bit algorithmEnable;
	protected Bit enableNegative;
	protected UnsignedByte rFU;
	protected UnsignedInteger raw;
	protected UnsignedShort sLInit;
	protected UnsignedByte sensorID;
	protected UnsignedShort tInit;
	/**
	 * The six reserved bits always encode as whatever BitList(6) holds, and incoming values are
	 * skipped on decode. Together with the two flag bits they fill out one byte.
	 */
	private BitList reserved0 = new BitList(6);
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Constructor for empty ThingMagicIDSSLBlock1 object.
	 */
	public ThingMagicIDSSLBlock1() {
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock1 object from jdom.Element.
	 * @param element
	 *            jdom.Element to be decoded to a ThingMagicIDSSLBlock1 object
	 * @throws InvalidLLRPMessageException
	 *             if no valid ThingMagicIDSSLBlock1 object can be constructed from the element
	 */
	public ThingMagicIDSSLBlock1(Element element) throws InvalidLLRPMessageException {
		// Vendor and subtype are set before decoding because decodeXML never reads them from the
		// element.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		this.decodeXML(element);
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock1 object from Custom object.
	 * @param custom
	 *            Custom object to be decoded to a ThingMagicIDSSLBlock1 object
	 */
	public ThingMagicIDSSLBlock1(Custom custom) {
		// Round-trips the Custom through binary, so its payload must use this class's layout.
		this.decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructor for ThingMagicIDSSLBlock1 object from binary representation
	 * @param binary
	 *            bit list to decode the ThingMagicIDSSLBlock1 object from
	 */
	public ThingMagicIDSSLBlock1(LLRPBitList binary) {
		this.decodeBinary(binary);
	}

	/**
	 * Encode ThingMagicIDSSLBlock1 object in binary representation.
	 * @return Binary representation of the ThingMagicIDSSLBlock1 object
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Binary order is vendor, subtype, raw, SLInit, TInit, SensorID, enableNegative,
		// algorithmEnable, reserved, RFU. It must mirror decodeBinarySpecific. Example:
		// 32+32+32+16+16+8+1+1+6+8 = 152 bits.
		LLRPBitList resultBits = new LLRPBitList();
		// Missing fields are only logged, and the append that follows then fails on the null.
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
		
		if (null == sLInit) {
			LOGGER.warn(" sLInit not set");
		}
		resultBits.append(sLInit.encodeBinary());
		
		if (null == tInit) {
			LOGGER.warn(" tInit not set");
		}
		resultBits.append(tInit.encodeBinary());
		
		if (null == sensorID) {
			LOGGER.warn(" sensorID not set");
		}
		resultBits.append(sensorID.encodeBinary());
		
		if (null == enableNegative) {
			LOGGER.warn(" enableNegative not set");
		}
		resultBits.append(enableNegative.encodeBinary());
		
		if (null == algorithmEnable) {
			LOGGER.warn(" algorithmEnable not set");
		}
		resultBits.append(algorithmEnable.encodeBinary());
		// Keeps the next field byte-aligned; dropping this line shifts RFU and every trailing
		// parameter by 6 bits.
		resultBits.append(reserved0.encodeBinary());
		
		if (null == rFU) {
			LOGGER.warn(" rFU not set");
		}
		resultBits.append(rFU.encodeBinary());
		
		// A null list is logged, but the loop below still runs on it.
		if (null == customList) {
			LOGGER.info(" customList not set");
		}
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}

		return resultBits;
	}

	/**
	 * Encode ThingMagicIDSSLBlock1 object as xml data.
	 * @param name
	 *            the name of the enclosing tag the content should be inserted into
	 * @param xmlns
	 *            the namespace shorthand for the xml namespace (e.g. tns)
	 * @return jdom.Content object representing ThingMagicIDSSLBlock1 object as xml
	 */
	@Override
	public Content encodeXML(String name, Namespace xmlns) {
		// Uses a fixed namespace and ignores the xmlns argument.
		Namespace namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

		Element element = new Element(name, namespace);

		// Every value field is required in XML; the first missing one throws.
		if (null == raw) {
			LOGGER.warn(" raw not set");
			throw new MissingParameterException(" raw not set");
		}
		element.addContent(raw.encodeXML("raw", namespace));
		
		if (null == sLInit) {
			LOGGER.warn(" sLInit not set");
			throw new MissingParameterException(" sLInit not set");
		}
		element.addContent(sLInit.encodeXML("SLInit", namespace));
		
		if (null == tInit) {
			LOGGER.warn(" tInit not set");
			throw new MissingParameterException(" tInit not set");
		}
		element.addContent(tInit.encodeXML("TInit", namespace));
		
		if (null == sensorID) {
			LOGGER.warn(" sensorID not set");
			throw new MissingParameterException(" sensorID not set");
		}
		element.addContent(sensorID.encodeXML("SensorID", namespace));
		
		if (null == enableNegative) {
			LOGGER.warn(" enableNegative not set");
			throw new MissingParameterException(" enableNegative not set");
		}
		element.addContent(enableNegative.encodeXML("enableNegative", namespace));
		
		if (null == algorithmEnable) {
			LOGGER.warn(" algorithmEnable not set");
			throw new MissingParameterException(" algorithmEnable not set");
		}
		element.addContent(algorithmEnable.encodeXML("algorithmEnable", namespace));
		
		if (null == rFU) {
			LOGGER.warn(" rFU not set");
			throw new MissingParameterException(" rFU not set");
		}
		element.addContent(rFU.encodeXML("RFU", namespace));

		if (null == customList) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList) {
				// The element name is the simple class name of each nested parameter.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + ".", ""), namespace));
			}
		}

		return element;
	}

	/**
	 * Decode ThingMagicIDSSLBlock1 object from binary representation.
	 * @param binary
	 *            bit list to decode the ThingMagicIDSSLBlock1 object from
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Input shorter than the fixed 152 bits fails inside subList.
		int position = 0;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		raw = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		
		sLInit = new UnsignedShort(binary.subList(position, UnsignedShort.length()));
		position += UnsignedShort.length();
		
		tInit = new UnsignedShort(binary.subList(position, UnsignedShort.length()));
		position += UnsignedShort.length();
		
		sensorID = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		enableNegative = new Bit(binary.subList(position, Bit.length()));
		position += Bit.length();
		
		algorithmEnable = new Bit(binary.subList(position, Bit.length()));
		position += Bit.length();

		// The reserved bits are skipped without being read, so reserved0 keeps its initial value
		// after a decode.
		position += reserved0.length();
		
		rFU = new UnsignedByte(binary.subList(position, UnsignedByte.length()));
		position += UnsignedByte.length();
		
		customList = new LinkedList<Custom>();
		// trailing custom parameters are parsed and stored in customList
		while (position < binary.length()) {
			int size = 0;
			// The result is unused; only the length field read next affects decoding.
			new SignedShort(binary.subList(position + 6, 10));
			// Reads the 16-bit byte length at offset 16 of the nested header, unsigned through the
			// mask.
			size = (new UnsignedShort(binary.subList(position + 6 + 10, 16))).toShort() & 0xFFFF;
			// Bytes to bits, for example 8 bytes to 64 bits.
			size *= 8;
			// Guards against a zero or overlong length, which would otherwise loop forever or read
			// past the end. Anything after a bad length is discarded.
			if (size <= 0 || size > binary.length() - position) {
				LOGGER.warn("invalid custom parameter length " + size + " at position " + position);
				break;
			}
			// Each nested parameter is kept so it survives re-encoding and read-back.
			customList.add(new Custom(binary.subList(position, size)));
			position += size;
		}
	}

	/**
	 * Decode ThingMagicIDSSLBlock1 object from xml data.
	 * @param element
	 *            jdom.Element to decode the ThingMagicIDSSLBlock1 from
	 * @throws InvalidLLRPMessageException
	 *             if not a valid ThingMagicIDSSLBlock1 can be decoded from the input
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		// Children that are absent leave their fields unchanged, null after the element
		// constructor, and encodeXML then throws.
		Element temp = null;
		temp = element.getChild("raw", element.getNamespace());
		if (temp != null) {
			raw = new UnsignedInteger(temp);
		}
		
		temp = element.getChild("SLInit", element.getNamespace());
		if (temp != null) {
			sLInit = new UnsignedShort(temp);
		}
		
		temp = element.getChild("TInit", element.getNamespace());
		if (temp != null) {
			tInit = new UnsignedShort(temp);
		}
		
		temp = element.getChild("SensorID", element.getNamespace());
		if (temp != null) {
			sensorID = new UnsignedByte(temp);
		}
		
		temp = element.getChild("enableNegative", element.getNamespace());
		if (temp != null) {
			enableNegative = new Bit(temp);
		}
		
		temp = element.getChild("algorithmEnable", element.getNamespace());
		if (temp != null) {
			algorithmEnable = new Bit(temp);
		}
		
		temp = element.getChild("RFU", element.getNamespace());
		if (temp != null) {
			rFU = new UnsignedByte(temp);
		}
		
		// The list is rebuilt on every decode. An empty result is only logged.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom", element.getNamespace());
		if ((null == tempList) || (tempList.isEmpty())) {
			LOGGER.info("ThingMagicIDSSLBlock1 misses non optional parameter of type customList");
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
	 * Set SLInit.
	 * @param sLInit
	 *            UnsignedShort to set
	 */
	public void setSLInit(UnsignedShort sLInit) {
		this.sLInit = sLInit;
	}

	/**
	 * Set TInit.
	 * @param tInit
	 *            UnsignedShort to set
	 */
	public void setTInit(UnsignedShort tInit) {
		this.tInit = tInit;
	}

	/**
	 * Set SensorID.
	 * @param sensorID
	 *            UnsignedByte to set
	 */
	public void setSensorID(UnsignedByte sensorID) {
		this.sensorID = sensorID;
	}

	/**
	 * Set enableNegative.
	 * @param enableNegative
	 *            Bit to set
	 */
	public void setenableNegative(Bit enableNegative) {
		this.enableNegative = enableNegative;
	}

	/**
	 * Set algorithmEnable.
	 * @param algorithmEnable
	 *            Bit to set
	 */
	public void setalgorithmEnable(Bit algorithmEnable) {
		this.algorithmEnable = algorithmEnable;
	}

	/**
	 * Set RFU.
	 * @param rFU
	 *            UnsignedByte to set
	 */
	public void setRFU(UnsignedByte rFU) {
		this.rFU = rFU;
	}

	/**
	 * Set List of org.llrp.ltk.generated.parameters.Custom objects.
	 * @param customList
	 *            List of org.llrp.ltk.generated.parameters.Custom objects to set
	 */
	public void setCustomList(List<Custom> customList) {
		// A null list here makes encodeBinarySpecific fail.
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
	 * Get SLInit.
	 * @return sLInit UnsignedShort value
	 */
	public UnsignedShort getSLInit() {
		return this.sLInit;
	}

	/**
	 * Get TInit.
	 * @return tInit UnsignedShort value
	 */
	public UnsignedShort getTInit() {
		return this.tInit;
	}

	/**
	 * Get SensorID.
	 * @return sensorID UnsignedByte value
	 */
	public UnsignedByte getSensorID() {
		return this.sensorID;
	}

	/**
	 * Get enableNegative.
	 * @return enableNegative Bit value
	 */
	public Bit getenableNegative() {
		return this.enableNegative;
	}

	/**
	 * Get algorithmEnable.
	 * @return algorithmEnable Bit value
	 */
	public Bit getalgorithmEnable() {
		return this.algorithmEnable;
	}

	/**
	 * Get RFU.
	 * @return rFU UnsignedByte value
	 */
	public UnsignedByte getRFU() {
		return this.rFU;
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
		// A constant that does not reflect the 152-bit fixed part.
		return 0;
	}

	@Override
	public String getName() {
		// Returns this placeholder text as written.
		return "$parameter.Name";
	}

}

package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomTagOpSpecResultType;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByteArray;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * Result of a ThingMagic IDS SL900A GetMeasurementSetup access operation,
 * carried as a vendor specific Custom parameter.
 */
public class ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult extends Custom implements AccessCommandOpSpecResult {

	/** Custom parameter subtype. */
	public static final int PARAMETER_SUBTYPE = 93;

	private static final transient Logger LOGGER = Logger
			.getLogger(ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult.class);

	protected ThingMagicCustomTagOpSpecResultType result;
	protected UnsignedShort opSpecID; // 16 bit
	protected UnsignedShort logInterval; // 16 bit
	protected UnsignedByteArray measurementByteStream;
	private ThingMagicIDSStartTime thingMagicIDSStartTime;
	private ThingMagicIDSLogLimits thingMagicIDSLogLimits;
	private ThingMagicIDSLogMode thingMagicIDSLogMode;
	private ThingMagicIDSDelayTime thingMagicIDSDelayTime;
	private ThingMagicIDSApplicationData thingMagicIDSApplicationData;
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * Default constructor: constructs an empty object that only needs to be
	 * decoded.
	 */
	public ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult() {
		super();
		// The vendor identifier and subtype are fixed for this parameter type. They are written
		// first in the binary form, ahead of the other fields.
		vendorIdentifier = new UnsignedInteger(26554); // 4 byte
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE); // 4 byte
	}

	/**
	 * Constructs and decodes the message from its XML representation.
	 * 
	 * @param element
	 *            DOM element that is the root of the LLRP message portion
	 *            parsed from XML.
	 * @throws InvalidLLRPMessageException
	 *             when the information from the DOM is not long enough to
	 *             decode or has incorrectly formatted elements.
	 */
	public ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult(Element element) throws InvalidLLRPMessageException {
		super();
		vendorIdentifier = new UnsignedInteger(26554); // 4 byte
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE); // 4 byte
		this.decodeXML(element);
	}

	/**
	 * Constructs the object by decoding the binary form of a generic Custom
	 * parameter.
	 * 
	 * @param custom
	 *            the Custom parameter to decode.
	 */
	public ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult(Custom custom) {
		super();
		// The Custom is first re-encoded and then decoded again as this type. Its vendor
		// identifier and subtype therefore come from its bits, not from constants.
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * Constructs and decodes the object from its binary representation.
	 * 
	 * @param bits
	 *            The bits that represent this message.
	 */
	public ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult(LLRPBitList bits) {
		super();
		decodeBinary(bits);
	}

	/**
	 * Encodes the vendor identifier, subtype and parameters of this object.
	 * 
	 * @return The binary representation of this object without header.
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {

		// allocate the resulting bits.
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (result == null) {
			LOGGER.warn(" result not set");
		}
		resultBits.append(result.encodeBinary());
		if (opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
		}
		resultBits.append(opSpecID.encodeBinary());
		if (logInterval == null) {
			LOGGER.warn(" logInterval not set");
		}
		resultBits.append(logInterval.encodeBinary());
		if (measurementByteStream == null) {
			LOGGER.warn(" measurementByteStream not set");
		}
		resultBits.append(measurementByteStream.encodeBinary());
		if (thingMagicIDSStartTime == null) {
			LOGGER.warn(" thingMagicIDSStartTime not set");
		}
		resultBits.append(thingMagicIDSStartTime.encodeBinary());
		if (thingMagicIDSLogLimits == null) {
			LOGGER.warn(" thingMagicIDSLogLimits not set");
		}
		resultBits.append(thingMagicIDSLogLimits.encodeBinary());
		if (thingMagicIDSLogMode == null) {
			LOGGER.warn(" thingMagicIDSLogMode not set");
		}
		resultBits.append(thingMagicIDSLogMode.encodeBinary());
		if (thingMagicIDSDelayTime == null) {
			LOGGER.warn(" thingMagicIDSDelayTime not set");
		}
		resultBits.append(thingMagicIDSDelayTime.encodeBinary());
		if (thingMagicIDSApplicationData == null) {
			LOGGER.warn(" thingMagicIDSApplicationData not set");
		}
		resultBits.append(thingMagicIDSApplicationData.encodeBinary());
		// A null list is only logged, because a Custom list of any length, including zero, is
		// allowed.
		if (customList == null) {
			LOGGER.info(" customList not set");
		}
		// For each element,
		for (Custom field : customList) {
			// Encode it into a temporary field.
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	/**
	 * Breaks this object into its XML representation.
	 * 
	 * @param name
	 *            Name of the root element that will be named name.
	 * @param namespace
	 *            Ignored; the ThingMagic extension namespace is used instead.
	 * @return Returns an XML representation of this object with given name as
	 *         the name of the root element.
	 */
	@Override
	public Content encodeXML(String name, Namespace namespace) {

		// The namespace argument is ignored. Every element, including nested ones, is written in
		// the ThingMagic extension namespace.
		Namespace thingMagicNamespace = Namespace.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element root = new Element(name, thingMagicNamespace);

		// For XML, every fixed field is required. A missing field throws MissingParameterException
		// rather than producing a partial element.
		if (result == null) {
			LOGGER.warn(" result not set");
			throw new MissingParameterException(" result not set");
		}
		// Encoding parameter result
		root.addContent(result.encodeXML("Result", thingMagicNamespace));
		if (opSpecID == null) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}
		// Encoding parameter opSpecID
		root.addContent(opSpecID.encodeXML("OpSpecID", thingMagicNamespace));
		if (logInterval == null) {
			LOGGER.warn(" logInterval not set");
			throw new MissingParameterException(" logInterval not set");
		}
		// Encoding parameter logInterval
		root.addContent(logInterval.encodeXML("logInterval", thingMagicNamespace));
		if (measurementByteStream == null) {
			LOGGER.warn(" measurementByteStream not set");
			throw new MissingParameterException(" measurementByteStream not set");
		}
		// Encoding parameter measurementByteStream
		root.addContent(measurementByteStream.encodeXML("measurementByteStream", thingMagicNamespace));
		// add parameter thingMagicIDSStartTime
		if (thingMagicIDSStartTime == null) {
			LOGGER.info("thingMagicIDSStartTime not set");
			throw new MissingParameterException("thingMagicIDSStartTime not set");
		}
		// The child element is named after the parameter class's simple name. decodeXML looks up
		// those same names, so renaming a class breaks round-tripping.
		root.addContent(thingMagicIDSStartTime.encodeXML(thingMagicIDSStartTime.getClass().getSimpleName(),
				thingMagicNamespace));
		// add parameter thingMagicIDSLogLimits
		if (thingMagicIDSLogLimits == null) {
			LOGGER.info("thingMagicIDSLogLimits not set");
			throw new MissingParameterException("thingMagicIDSLogLimits not set");
		}
		root.addContent(thingMagicIDSLogLimits.encodeXML(thingMagicIDSLogLimits.getClass().getSimpleName(),
				thingMagicNamespace));
		// add parameter thingMagicIDSLogMode
		if (thingMagicIDSLogMode == null) {
			LOGGER.info("thingMagicIDSLogMode not set");
			throw new MissingParameterException("thingMagicIDSLogMode not set");
		}
		root.addContent(thingMagicIDSLogMode.encodeXML(thingMagicIDSLogMode.getClass().getSimpleName(),
				thingMagicNamespace));
		// add parameter thingMagicIDSDelayTime
		if (thingMagicIDSDelayTime == null) {
			LOGGER.info("thingMagicIDSDelayTime not set");
			throw new MissingParameterException("thingMagicIDSDelayTime not set");
		}
		root.addContent(thingMagicIDSDelayTime.encodeXML(thingMagicIDSDelayTime.getClass().getSimpleName(),
				thingMagicNamespace));
		// add parameter thingMagicIDSApplicationData
		if (thingMagicIDSApplicationData == null) {
			LOGGER.info("thingMagicIDSApplicationData not set");
			throw new MissingParameterException("thingMagicIDSApplicationData not set");
		}
		root.addContent(thingMagicIDSApplicationData.encodeXML(thingMagicIDSApplicationData.getClass().getSimpleName(),
				thingMagicNamespace));
		if (customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList) {
				// The package prefix is stripped from the class name to get the element name.
				// decodeXML only reads children named "Custom", so subclasses written here under
				// other names are not read back.
				root.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + ".", ""),
						thingMagicNamespace));
			}
		}
		return root;
	}

	@Override
	protected void decodeBinarySpecific(LLRPBitList bitList) {

		// Running bit position within bitList, which starts just after the parameter header. Every
		// read below advances it, so fields must be decoded in exactly the order
		// encodeBinarySpecific appends them.
		int offset = 0;

		// Size in bits of the field being decoded. It is reused for each field, so every branch
		// that consumes a field sets it before offset is advanced.
		int mySizeInBits = 0;

		// vendorIdentifier is a UnsignedInteger
		vendorIdentifier = new UnsignedInteger(bitList.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		// parameterSubType is a UnsignedInteger
		parameterSubtype = new UnsignedInteger(bitList.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();

		int resultSize = ThingMagicCustomTagOpSpecResultType.length();
		result = new ThingMagicCustomTagOpSpecResultType(bitList.subList(offset, resultSize));
		offset += resultSize;

		int opSpecIDSize = UnsignedShort.length();
		opSpecID = new UnsignedShort(bitList.subList(offset, opSpecIDSize));
		offset += opSpecIDSize;

		int logIntervalSize = UnsignedShort.length();
		logInterval = new UnsignedShort(bitList.subList(offset, logIntervalSize));
		offset += logIntervalSize;

		// measurementByteStream is prefixed by its element count
		int elementCount = 0;
		// The first 16 bits of the byte stream hold its element count. They are read here without
		// being consumed, because the UnsignedByteArray constructor below reads the count again
		// from the same position.
		elementCount = (new UnsignedShort(bitList.subList(offset, UnsignedShort.length()))).toShort();
		// The total size covers the count prefix plus all elements. For example, 3 elements give
		// UnsignedByteArray.length() * 3 + 16 bits.
		mySizeInBits = UnsignedByteArray.length() * elementCount + UnsignedShort.length();
		measurementByteStream = new UnsignedByteArray(bitList.subList(offset, mySizeInBits));
		offset += mySizeInBits;

		// Pads offset up to the next byte boundary so the following parameter header is read from
		// a whole byte. For example, a size of 44 bits leaves 44 % 8 = 4, so 4 more bits are
		// skipped.
		if (mySizeInBits % 8 > 0) {
			offset += 8 - (mySizeInBits % 8);
		}
		// Each sub-parameter below starts with a header whose first bit selects the layout. When
		// the bit is set, a 7-bit type follows it. When it is clear, the layout has 6 leading
		// bits, then a 10-bit type, then a 16-bit total length in bytes.
		SignedShort type;
		/// ThingMagicIDSStartTime
		if (bitList.get(offset)) {
			// This is the short header form. Its size is not in the data, so it is taken from the
			// parameter class's fixed length() once the type matches.
			type = new SignedShort(bitList.subList(offset + 1, 7));
		} else {
			// This is the long header form. The type sits at bits 6 to 15 of the header, and the
			// byte length starts at bit 16.
			type = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			int bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			// The length counts bytes and includes the header. For example, a length of 12 means
			// 96 bits.
			mySizeInBits = bytes * 8;
		}
		// The type decides whether this slot holds the expected parameter. On a mismatch nothing
		// is consumed, and offset stays where it is for the next slot.
		if (type.equals(ThingMagicIDSStartTime.TYPENUM)) {

			if (bitList.get(offset)) {
				mySizeInBits = ThingMagicIDSStartTime.length();
			}
			thingMagicIDSStartTime = new ThingMagicIDSStartTime(bitList.subList(offset, mySizeInBits));
			offset += mySizeInBits;
		} else {
			// At this point the field is still null, so the log message shows "null" instead of a
			// name.
			LOGGER.warn("parameter " + thingMagicIDSStartTime + " not set but it is not optional");
		}

		/// ThingMagicIDSLogLimits
		if (bitList.get(offset)) {
			type = new SignedShort(bitList.subList(offset + 1, 7));
		} else {
			type = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			int bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			mySizeInBits = bytes * 8;
		}
		if (type.equals(ThingMagicIDSLogLimits.TYPENUM)) {

			if (bitList.get(offset)) {
				mySizeInBits = ThingMagicIDSLogLimits.length();
			}
			thingMagicIDSLogLimits = new ThingMagicIDSLogLimits(bitList.subList(offset, mySizeInBits));
			offset += mySizeInBits;
		} else {
			LOGGER.warn("parameter " + thingMagicIDSLogLimits + " not set but it is not optional");
		}

		/// ThingMagicIDSLogMode
		if (bitList.get(offset)) {
			type = new SignedShort(bitList.subList(offset + 1, 7));
		} else {
			type = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			int bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			mySizeInBits = bytes * 8;
		}
		if (type.equals(ThingMagicIDSLogMode.TYPENUM)) {

			if (bitList.get(offset)) {
				mySizeInBits = ThingMagicIDSLogMode.length();
			}
			thingMagicIDSLogMode = new ThingMagicIDSLogMode(bitList.subList(offset, mySizeInBits));
			offset += mySizeInBits;
		} else {
			LOGGER.warn("parameter " + thingMagicIDSLogMode + " not set but it is not optional");
		}

		/// ThingMagicIDSDelayTime
		if (bitList.get(offset)) {
			type = new SignedShort(bitList.subList(offset + 1, 7));
		} else {
			type = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			int bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			mySizeInBits = bytes * 8;
		}
		if (type.equals(ThingMagicIDSDelayTime.TYPENUM)) {

			if (bitList.get(offset)) {
				mySizeInBits = ThingMagicIDSDelayTime.length();
			}
			thingMagicIDSDelayTime = new ThingMagicIDSDelayTime(bitList.subList(offset, mySizeInBits));
			offset += mySizeInBits;
		} else {
			LOGGER.warn("parameter " + thingMagicIDSDelayTime + " not set but it is not optional");
		}

		/// ThingMagicIDSApplicationData
		if (bitList.get(offset)) {
			type = new SignedShort(bitList.subList(offset + 1, 7));
		} else {
			type = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			int bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			mySizeInBits = bytes * 8;
		}
		if (type.equals(ThingMagicIDSApplicationData.TYPENUM)) {

			if (bitList.get(offset)) {
				mySizeInBits = ThingMagicIDSApplicationData.length();
			}
			thingMagicIDSApplicationData = new ThingMagicIDSApplicationData(
					bitList.subList(offset, mySizeInBits));
			offset += mySizeInBits;
		} else {
			LOGGER.warn("parameter " + thingMagicIDSApplicationData + " not set but it is not optional");
		}

		// decode customList 0...n optional
		customList = new LinkedList<Custom>();
		SignedShort subtype;
		int bytes;
		// Every bit left after the fixed parameters is treated as a sequence of Custom parameters
		// in the long header form. Each one is sized by its own 16-bit byte length.
		while (offset < bitList.length()) {
			/// Custom
			subtype = new SignedShort(bitList.subList(offset + 1 + 5, 10));
			bytes = (new UnsignedShort(bitList.subList(offset + 6 + 10, UnsignedShort.length())))
					.toShort();
			mySizeInBits = bytes * 8;
			Custom custom = new Custom(bitList.subList(offset, mySizeInBits));
			customList.add(custom);
			// A byte length of zero would leave offset unchanged, so the loop can only end when
			// each length is non-zero.
			offset += mySizeInBits;
		}
	}

	@Override
	public void decodeXML(Element root) throws InvalidLLRPMessageException {

		// Children are looked up in the root's own namespace, and the names are case sensitive.
		// For example, "logInterval" and "measurementByteStream" start in lower case, unlike
		// "Result" and "OpSpecID".
		Element temp = root.getChild("Result", root.getNamespace());
		// The four scalar fields are optional when reading XML. A missing element leaves the field
		// unchanged, which is null on a newly built object.
		if (temp != null) {
			result = new ThingMagicCustomTagOpSpecResultType(temp);
		}
		temp = root.getChild("OpSpecID", root.getNamespace());
		if (temp != null) {
			opSpecID = new UnsignedShort(temp);
		}
		temp = root.getChild("logInterval", root.getNamespace());
		if (temp != null) {
			logInterval = new UnsignedShort(temp);
		}
		temp = root.getChild("measurementByteStream", root.getNamespace());
		if (temp != null) {
			measurementByteStream = new UnsignedByteArray(temp);
		}
		// The five nested parameters are mandatory. Any one of them missing aborts decoding with
		// MissingParameterException.
		temp = root.getChild("ThingMagicIDSStartTime", root.getNamespace());
		if (temp != null) {
			thingMagicIDSStartTime = new ThingMagicIDSStartTime(temp);
			LOGGER.info("setting parameter thingMagicIDSStartTime for parameter "
					+ "ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult");
		} else {
			LOGGER.warn("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type thingMagicIDSStartTime");
			throw new MissingParameterException("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult"
					+ " misses non optional parameter of type thingMagicIDSStartTime");
		}
		temp = root.getChild("ThingMagicIDSLogLimits", root.getNamespace());
		if (temp != null) {
			thingMagicIDSLogLimits = new ThingMagicIDSLogLimits(temp);
			LOGGER.info("setting parameter thingMagicIDSLogLimits for parameter "
					+ "ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult");
		} else {
			LOGGER.warn("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type thingMagicIDSLogLimits");
			throw new MissingParameterException("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult"
					+ " misses non optional parameter of type thingMagicIDSLogLimits");
		}
		temp = root.getChild("ThingMagicIDSLogMode", root.getNamespace());
		if (temp != null) {
			thingMagicIDSLogMode = new ThingMagicIDSLogMode(temp);
			LOGGER.info("setting parameter thingMagicIDSLogMode for parameter "
					+ "ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult");
		} else {
			LOGGER.warn("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type thingMagicIDSLogMode");
			throw new MissingParameterException("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult"
					+ " misses non optional parameter of type thingMagicIDSLogMode");
		}
		temp = root.getChild("ThingMagicIDSDelayTime", root.getNamespace());
		if (temp != null) {
			thingMagicIDSDelayTime = new ThingMagicIDSDelayTime(temp);
			LOGGER.info("setting parameter thingMagicIDSDelayTime for parameter "
					+ "ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult");
		} else {
			LOGGER.warn("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type thingMagicIDSDelayTime");
			throw new MissingParameterException("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult"
					+ " misses non optional parameter of type thingMagicIDSDelayTime");
		}
		temp = root.getChild("ThingMagicIDSApplicationData", root.getNamespace());
		if (temp != null) {
			thingMagicIDSApplicationData = new ThingMagicIDSApplicationData(temp);
			LOGGER.info("setting parameter thingMagicIDSApplicationData for parameter "
					+ "ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult");
		} else {
			LOGGER.warn("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type thingMagicIDSApplicationData");
			throw new MissingParameterException("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult"
					+ " misses non optional parameter of type thingMagicIDSApplicationData");
		}
		// The list is replaced and not appended to, so decoding twice does not duplicate entries.
		// Having no Custom children is allowed and only logs a message.
		customList = new LinkedList<Custom>();
		List<Element> tempList = root.getChildren("Custom", root.getNamespace());
		if ((tempList != null) && !tempList.isEmpty()) {

			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		} else {
			LOGGER.info("ThingMagicIDSSL900AGetMeasurementSetupOpSpecResult misses non optional parameter"
					+ " of type customList");
		}
	}

	/**
	 * Setter for field result.
	 * 
	 * @param result
	 *            the result to set
	 */
	public void setResult(ThingMagicCustomTagOpSpecResultType result) {
		this.result = result;
	}

	/**
	 * Setter for field opSpecID.
	 * 
	 * @param opSpecID
	 *            the opSpecID to set
	 */
	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	/**
	 * Setter for field logInterval.
	 * 
	 * @param logInterval
	 *            the logInterval to set
	 */
	public void setlogInterval(UnsignedShort logInterval) {
		this.logInterval = logInterval;
	}

	/**
	 * Setter for field measurementByteStream.
	 * 
	 * @param measurementByteStream
	 *            the measurementByteStream to set
	 */
	public void setmeasurementByteStream(UnsignedByteArray measurementByteStream) {
		this.measurementByteStream = measurementByteStream;
	}

	/**
	 * Setter for field thingMagicIDSStartTime.
	 * 
	 * @param thingMagicIDSStartTime
	 *            the thingMagicIDSStartTime to set
	 */
	public void setThingMagicIDSStartTime(ThingMagicIDSStartTime thingMagicIDSStartTime) {
		this.thingMagicIDSStartTime = thingMagicIDSStartTime;
	}

	/**
	 * Setter for field thingMagicIDSLogLimits.
	 * 
	 * @param thingMagicIDSLogLimits
	 *            the thingMagicIDSLogLimits to set
	 */
	public void setThingMagicIDSLogLimits(ThingMagicIDSLogLimits thingMagicIDSLogLimits) {
		this.thingMagicIDSLogLimits = thingMagicIDSLogLimits;
	}

	/**
	 * Setter for field thingMagicIDSLogMode.
	 * 
	 * @param thingMagicIDSLogMode
	 *            the thingMagicIDSLogMode to set
	 */
	public void setThingMagicIDSLogMode(ThingMagicIDSLogMode thingMagicIDSLogMode) {
		this.thingMagicIDSLogMode = thingMagicIDSLogMode;
	}

	/**
	 * Setter for field thingMagicIDSDelayTime.
	 * 
	 * @param thingMagicIDSDelayTime
	 *            the thingMagicIDSDelayTime to set
	 */
	public void setThingMagicIDSDelayTime(ThingMagicIDSDelayTime thingMagicIDSDelayTime) {
		this.thingMagicIDSDelayTime = thingMagicIDSDelayTime;
	}

	/**
	 * Setter for field thingMagicIDSApplicationData.
	 * 
	 * @param thingMagicIDSApplicationData
	 *            the thingMagicIDSApplicationData to set
	 */
	public void setThingMagicIDSApplicationData(ThingMagicIDSApplicationData thingMagicIDSApplicationData) {
		this.thingMagicIDSApplicationData = thingMagicIDSApplicationData;
	}

	/**
	 * Setter for field customList.
	 * 
	 * @param customList
	 *            the customList to set
	 */
	public void setCustomList(List<Custom> customList) {
		// The list is stored as given, so changes the caller makes to it later show up in
		// encoding.
		this.customList = customList;
	}

	/**
	 * Getter for field result.
	 * 
	 * @return result
	 */
	public ThingMagicCustomTagOpSpecResultType getResult() {
		return this.result;
	}

	/**
	 * Getter for field opSpecID.
	 * 
	 * @return opSpecID
	 */
	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}

	/**
	 * Getter for field logInterval.
	 * 
	 * @return logInterval
	 */
	public UnsignedShort getlogInterval() {
		return this.logInterval;
	}

	/**
	 * Getter for field measurementByteStream.
	 * 
	 * @return measurementByteStream
	 */
	public UnsignedByteArray getmeasurementByteStream() {
		return this.measurementByteStream;
	}

	/**
	 * Getter for field thingMagicIDSStartTime.
	 * 
	 * @return thingMagicIDSStartTime
	 */
	public ThingMagicIDSStartTime getThingMagicIDSStartTime() {
		return this.thingMagicIDSStartTime;
	}

	/**
	 * Getter for field thingMagicIDSLogLimits.
	 * 
	 * @return thingMagicIDSLogLimits
	 */
	public ThingMagicIDSLogLimits getThingMagicIDSLogLimits() {
		return this.thingMagicIDSLogLimits;
	}

	/**
	 * Getter for field thingMagicIDSLogMode.
	 * 
	 * @return thingMagicIDSLogMode
	 */
	public ThingMagicIDSLogMode getThingMagicIDSLogMode() {
		return this.thingMagicIDSLogMode;
	}

	/**
	 * Getter for field thingMagicIDSDelayTime.
	 * 
	 * @return thingMagicIDSDelayTime
	 */
	public ThingMagicIDSDelayTime getThingMagicIDSDelayTime() {
		return this.thingMagicIDSDelayTime;
	}

	/**
	 * Getter for field thingMagicIDSApplicationData.
	 * 
	 * @return thingMagicIDSApplicationData
	 */
	public ThingMagicIDSApplicationData getThingMagicIDSApplicationData() {
		return this.thingMagicIDSApplicationData;
	}

	/**
	 * Getter for field customList.
	 * 
	 * @return customList
	 */
	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Adds a Custom to the customList list.
	 * 
	 * @param custom
	 *            the Custom to add
	 */
	public void addToCustomList(Custom custom) {
		// This rebuilds the list after setCustomList(null), so adding to it always works.
		if (this.customList == null) {
			this.customList = new java.util.LinkedList<Custom>();
		}
		this.customList.add(custom);
	}

	/**
	 * Gets the length.
	 * 
	 * @return the length
	 */
	public static Integer length() {

		return 0;
	}

	/**
	 * Get the name of this message type.
	 * 
	 * @return name of this class.
	 */
	@Override
	public String getName() {
		return "$parameter.Name";
	}

}

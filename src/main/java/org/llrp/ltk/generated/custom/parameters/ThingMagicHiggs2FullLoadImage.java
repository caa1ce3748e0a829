/*
 * Holds an access-command op spec carrying an op spec ID, current, kill and access passwords, lock
 * bits, a PC word, an EPC byte array and any trailing Custom sub-parameters, and converts it
 * between the LLRP binary form and an XML element. The binary writer, encodeBinarySpecific, and
 * the binary reader, decodeBinarySpecific, must keep the same field order. encodeXML and decodeXML
 * use named children in a fixed vendor namespace. Objects built empty or from XML get their vendor
 * identifier and subtype in the constructor, while objects built from bits read both from the
 * data. Setters, getters and addToCustomList share the same fields as the codecs, so whatever they
 * set is what gets encoded.
 */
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
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByteArray_HEX;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

public class ThingMagicHiggs2FullLoadImage extends Custom implements
		AccessCommandOpSpec {

	/**
	 * Subtype written right after the vendor identifier; the result class in this package uses a
	 * different subtype, so the two are told apart by this value.
	 */
	public static final int PARAMETER_SUBTYPE = 25;
	private static final Logger LOGGER = Logger
			.getLogger(ThingMagicHiggs2FullLoadImage.class);

	/**
	 * The seven value fields start null and are filled only by setters or decoding; encodeXML
	 * throws MissingParameterException while any of them is still null.
	 */
	protected UnsignedInteger accessPassword;

	protected UnsignedInteger currentAccessPassword;

	protected UnsignedByteArray_HEX ePCData;

	protected UnsignedInteger killPassword;

	protected UnsignedShort lockBits;

	protected UnsignedShort opSpecID;

	protected UnsignedShort pCWord;

	/**
	 * Trailing Custom sub-parameters, encoded after ePCData in list order; both decoders replace
	 * this list.
	 */
	private List<Custom> customList;

	/**
	 * Sets the fixed header values so that an object filled only through setters still encodes
	 * with the right vendor identifier and subtype.
	 */
	public ThingMagicHiggs2FullLoadImage() {
		super();
		customList = new LinkedList<Custom>();
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * The header is set before decodeXML because decodeXML reads only body children, so the header
	 * would otherwise stay null.
	 */
	public ThingMagicHiggs2FullLoadImage(Element element)
			throws InvalidLLRPMessageException {
		super();
		customList = new LinkedList<Custom>();
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	/**
	 * Converts a generic Custom by encoding it to bits and decoding those bits;
	 * decodeBinarySpecific then sets the header from the data, so it is not preset here.
	 */
	public ThingMagicHiggs2FullLoadImage(Custom custom) {
		super();
		customList = new LinkedList<Custom>();
		decodeBinary(custom.encodeBinary());
	}

	/**
	 * As with the Custom constructor, no header is preset; it is read from the bits.
	 */
	public ThingMagicHiggs2FullLoadImage(LLRPBitList list) {
		super();
		customList = new LinkedList<Custom>();
		decodeBinary(list);
	}

	/**
	 * Appends vendor identifier, subtype, opSpecID, current access password, kill password, access
	 * password, lock bits, PC word, ePCData and then each Custom, which is the order
	 * decodeBinarySpecific reads them; reordering either side breaks round trips.
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER
					.warn(" vendorIdentifier not set");
		}
		resultBits.append(this.vendorIdentifier.encodeBinary());
		if (parameterSubtype == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER
					.warn(" parameterSubtype not set");
		}
		resultBits.append(this.parameterSubtype.encodeBinary());
		if (opSpecID == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" opSpecID not set");
		}
		resultBits.append(this.opSpecID.encodeBinary());
		if (currentAccessPassword == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER
					.warn(" currentAccessPassword not set");
		}
		resultBits.append(this.currentAccessPassword.encodeBinary());
		if (killPassword == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" killPassword not set");
		}
		resultBits.append(this.killPassword.encodeBinary());
		if (accessPassword == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" accessPassword not set");
		}
		resultBits.append(this.accessPassword.encodeBinary());
		if (lockBits == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" lockBits not set");
		}
		resultBits.append(this.lockBits.encodeBinary());
		if (pCWord == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" pCWord not set");
		}
		resultBits.append(this.pCWord.encodeBinary());
		if (ePCData == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.warn(" ePCData not set");
		}
		resultBits.append(this.ePCData.encodeBinary());
		if (customList == null) {
			ThingMagicHiggs2FullLoadImage.LOGGER.info(" customList not set");
		}
		// Each Custom adds its full encoding, header included, so the decoder can find each
		// entry's length field.
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}

	/**
	 * Ignores the ns argument and uses the fixed vendor namespace for the element and every child.
	 * Children follow the binary order, and the first null value field logs a warning and throws
	 * MissingParameterException, so no partial element is returned.
	 */
	@Override
	public Content encodeXML(String name, Namespace ns) {
		Namespace namespace = Namespace.getNamespace("thingmagic",
				"http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(name, namespace);
		if (opSpecID != null) {
			element.addContent(opSpecID.encodeXML("OpSpecID", namespace));
		} else {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}
		if (currentAccessPassword != null) {
			element.addContent(currentAccessPassword.encodeXML(
					"CurrentAccessPassword", namespace));
		} else {
			LOGGER.warn(" currentAccessPassword not set");
			throw new MissingParameterException(" currentAccessPassword not set");
		}
		if (killPassword != null) {
			element.addContent(killPassword.encodeXML("KillPassword", namespace));
		} else {
			LOGGER.warn(" killPassword not set");
			throw new MissingParameterException(" killPassword not set");
		}
		if (accessPassword != null) {
			element.addContent(accessPassword.encodeXML("AccessPassword",
					namespace));
		} else {
			LOGGER.warn(" accessPassword not set");
			throw new MissingParameterException(" accessPassword not set");
		}
		if (lockBits != null) {
			element.addContent(lockBits.encodeXML("LockBits", namespace));
		} else {
			LOGGER.warn(" lockBits not set");
			throw new MissingParameterException(" lockBits not set");
		}
		if (pCWord != null) {
			element.addContent(pCWord.encodeXML("PCWord", namespace));
		} else {
			LOGGER.warn(" pCWord not set");
			throw new MissingParameterException(" pCWord not set");
		}
		if (ePCData != null) {
			element.addContent(ePCData.encodeXML("EPCData", namespace));
		} else {
			LOGGER.warn(" ePCData not set");
			throw new MissingParameterException(" ePCData not set");
		}
		if (customList == null) {
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList) {
				// The child name is the class name with its package prefix removed: a plain Custom
				// in org.llrp.ltk.generated.parameters becomes "Custom". The prefix is used as a
				// regular expression, so each dot in it matches any character.
				element.addContent(field.encodeXML(field.getClass().getName()
						.replaceAll(
								field.getClass().getPackage().getName() + ".",
								""), namespace));
			}
		}
		return element;
	}

	/**
	 * Reads each field at a running bit offset, in the order encodeBinarySpecific writes them, and
	 * advances position by that type's width after each one.
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		int position = 0;
		vendorIdentifier = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		parameterSubtype = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		opSpecID = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();
		currentAccessPassword = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		killPassword = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		accessPassword = new UnsignedInteger(binary.subList(position,
				UnsignedInteger.length()));
		position += UnsignedInteger.length();
		lockBits = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();
		pCWord = new UnsignedShort(binary.subList(position,
				UnsignedShort.length()));
		position += UnsignedShort.length();
		// the array starts with its own element count, so the position is not advanced here
		int fieldCount = new UnsignedShort(binary.subList(position,
				UnsignedShort.length())).toShort();
		// The array's size in bits is one count field plus fieldCount elements; for example, a
		// count of 3 gives three element widths plus one short width.
		int tempLength = fieldCount * UnsignedByteArray_HEX.length()
				+ UnsignedShort.length();
		// A negative count, or an array running past the data, raises IllegalArgumentException
		// before any subList is taken.
		if (fieldCount < 0 || position + tempLength > binary.length()) {
			throw new IllegalArgumentException(
					"ePCData length exceeds available data");
		}
		ePCData = new UnsignedByteArray_HEX(binary.subList(position,
				tempLength));
		position += tempLength;
		// Moves position to the next byte boundary: an array ending 20 bits in gets 8 - 20 % 8 = 4
		// bits added, so Custom parsing starts at 24.
		if (tempLength % 8 > 0) {
			position += (8 - (tempLength) % 8);
		}
		// Replaces any earlier list; every bit left after the fixed fields must belong to Custom
		// sub-parameters.
		customList = new LinkedList<Custom>();
		while (position < binary.length()) {
			// The 10 bits after the first 6 are read as a signed short and discarded; every entry
			// becomes a plain Custom whatever that value is.
			new SignedShort(binary.subList(position + 6, 10));
			// The 16-bit field starting 16 bits into the header holds the entry's length in bytes,
			// header included; 20 bytes gives 160 bits.
			int tempByteLength = new UnsignedShort(binary.subList(position + 16,
					16)).toShort();
			tempLength = tempByteLength * 8;
			// A zero length would leave position unchanged and the loop would never end, so it is
			// rejected along with lengths that run past the data.
			if (tempLength <= 0 || position + tempLength > binary.length()) {
				throw new IllegalArgumentException(
						"invalid Custom parameter length " + tempByteLength);
			}
			customList.add(new Custom(binary.subList(position, tempLength)));
			position += tempLength;
		}
	}

	/**
	 * Reads each value child from the element's own namespace; a missing child leaves that field
	 * as it was, so a later encodeXML reports it. customList is always rebuilt, and having no
	 * Custom children is only logged at info level.
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp = element.getChild("OpSpecID", element.getNamespace());
		if (temp != null)
			opSpecID = new UnsignedShort(temp);
		temp = element.getChild("CurrentAccessPassword",
				element.getNamespace());
		if (temp != null)
			currentAccessPassword = new UnsignedInteger(temp);
		temp = element.getChild("KillPassword", element.getNamespace());
		if (temp != null)
			killPassword = new UnsignedInteger(temp);
		temp = element.getChild("AccessPassword", element.getNamespace());
		if (temp != null)
			accessPassword = new UnsignedInteger(temp);
		temp = element.getChild("LockBits", element.getNamespace());
		if (temp != null)
			lockBits = new UnsignedShort(temp);
		temp = element.getChild("PCWord", element.getNamespace());
		if (temp != null)
			pCWord = new UnsignedShort(temp);
		temp = element.getChild("EPCData", element.getNamespace());
		if (temp != null)
			ePCData = new UnsignedByteArray_HEX(temp);
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",
				element.getNamespace());
		if (tempList == null || tempList.isEmpty()) {
			LOGGER.info("ThingMagicHiggs2FullLoadImage misses non optional parameter of type customList");
		} else {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
	}

	/**
	 * Setters store the value as given, with no checks; a null value field makes encodeXML throw
	 * MissingParameterException.
	 */
	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	public void setCurrentAccessPassword(UnsignedInteger currentAccessPassword) {
		this.currentAccessPassword = currentAccessPassword;
	}

	public void setKillPassword(UnsignedInteger killPassword) {
		this.killPassword = killPassword;
	}

	public void setAccessPassword(UnsignedInteger accessPassword) {
		this.accessPassword = accessPassword;
	}

	public void setLockBits(UnsignedShort lockBits) {
		this.lockBits = lockBits;
	}

	public void setPCWord(UnsignedShort pCWord) {
		this.pCWord = pCWord;
	}

	public void setEPCData(UnsignedByteArray_HEX ePCData) {
		this.ePCData = ePCData;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list change what is encoded.
	 */
	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}

	public UnsignedInteger getCurrentAccessPassword() {
		return this.currentAccessPassword;
	}

	public UnsignedInteger getKillPassword() {
		return this.killPassword;
	}

	public UnsignedInteger getAccessPassword() {
		return this.accessPassword;
	}

	public UnsignedShort getLockBits() {
		return this.lockBits;
	}

	public UnsignedShort getPCWord() {
		return this.pCWord;
	}

	public UnsignedByteArray_HEX getEPCData() {
		return this.ePCData;
	}

	/**
	 * Returns the live list; edits made through it alter the next encoding.
	 */
	public List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * Creates a list first if setCustomList left it null, so adding still works.
	 */
	public void addToCustomList(Custom custom) {
		if (customList == null) {
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}

	/**
	 * Always returns 0, whatever the content.
	 */
	public static Integer length() {
		return 0;
	}

	@Override
	public String getName() {
		return "$parameter.Name";
	}
}

/*
 * Carries one tag alarm access operation as a vendor Custom parameter with vendor identifier 26554
 * and subtype 45. It holds an operation ID, access password, divide ratio, tag encoding, a
 * pilot-tone bit and any nested Custom parameters. The constructors either set only those two
 * header values or fill every field from XML or from a bit list. Binary encoding and decoding walk
 * the fields in one fixed order, with seven reserved bits after the pilot tone and the nested
 * Custom parameters last, so the two methods must change together. XML encoding stops with an
 * exception until all five scalar fields are set.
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
import org.llrp.ltk.generated.custom.enumerations.ThingMagicGen2DivideRatio;
import org.llrp.ltk.generated.custom.enumerations.ThingMagicGen2TagEncoding;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpec;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * ThingMagicNXPG2IEASAlarm
 * @see org.llrp.ltk.generated.interfaces.AccessCommandOpSpec
 */
public class ThingMagicNXPG2IEASAlarm extends Custom implements AccessCommandOpSpec{
	/**
	 * Subtype value that the default and XML constructors put into parameterSubtype, alongside
	 * vendor identifier 26554.
	 */
	public static final int PARAMETER_SUBTYPE = 45; 
	private static final Logger LOGGER = Logger.getLogger(ThingMagicNXPG2IEASAlarm.class);
	

	
	/**
	 * OpSpecID : UnsignedShort
	 * parameterValue not set = null
	 */
	protected UnsignedShort opSpecID;
	/**
	 * AccessPassword : UnsignedInteger
	 * parameterValue not set = null
	 */
	protected UnsignedInteger accessPassword;
	/**
	 * DivideRatio : ThingMagicGen2DivideRatio
	 */
	protected ThingMagicGen2DivideRatio divideRatio;
	/**
	 * TagEncoding : ThingMagicGen2TagEncoding
	 */
	protected ThingMagicGen2TagEncoding tagEncoding;
	/**
	 * PilotTone : Bit
	 * parameterValue not set = null
	 */
	protected Bit pilotTone;
	/**
	 * Custom : list of Custom
	 */
	private java.util.List<Custom> customList = new LinkedList<Custom>();
	
	/* Reserved Field reserved0 */
	 private BitList reserved0 = new BitList(7);
	
	
	/*
	 * constructors
	 */
	/** Default Constructor*/
	public ThingMagicNXPG2IEASAlarm() {
		// Only the two header values are set here; the five scalar fields stay null until a setter
		// or a decode fills them, and encodeXML throws while any of them is null.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * Constructor
	 * @param element XML representation of  Class
	 * @throws InvalidLLRPMessageException if missing parameter field
	 */
	public ThingMagicNXPG2IEASAlarm(Element element)
			throws InvalidLLRPMessageException {
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		// The header is set before decoding because decodeXML reads only child elements and never
		// touches vendorIdentifier or parameterSubtype.
		decodeXML(element);
	}

	
	/**
	 * Constructor
	 * @param custom Custom
	 */
	public ThingMagicNXPG2IEASAlarm(Custom custom) {
		// Goes through the generic parameter's encoded bits, so the header fields come from those
		// bits rather than from the constants the other constructors set.
		this.decodeBinary(custom.encodeBinary());
	}
	
	/** Constructor
	 * @param list LLRPBitList
	 */
	public ThingMagicNXPG2IEASAlarm(LLRPBitList list) {
		this.decodeBinary(list);
	}
	
	
	/*
	 * Binary Encoding
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Fields are appended in exactly the order decodeBinarySpecific reads them: vendor
		// identifier, subtype, operation ID, password, divide ratio, tag encoding, pilot tone,
		// reserved bits, then each nested Custom.
		LLRPBitList resultBits = new LLRPBitList();
		if (this.vendorIdentifier == null)
			LOGGER.warn(" vendorIdentifier not set");
		resultBits.append(this.vendorIdentifier.encodeBinary());
		if (this.parameterSubtype == null)
			LOGGER.warn(" parameterSubtype not set");
		resultBits.append(this.parameterSubtype.encodeBinary());
		if (this.opSpecID == null)
			LOGGER.warn(" opSpecID not set");
		resultBits.append(this.opSpecID.encodeBinary());
		if (this.accessPassword == null)
			LOGGER.warn(" accessPassword not set");
		resultBits.append(this.accessPassword.encodeBinary());
		if (this.divideRatio == null)
			LOGGER.warn(" divideRatio not set");
		resultBits.append(this.divideRatio.encodeBinary());
		if (this.tagEncoding == null)
			LOGGER.warn(" tagEncoding not set");
		resultBits.append(this.tagEncoding.encodeBinary());
		if (this.pilotTone == null)
			LOGGER.warn(" pilotTone not set");
		resultBits.append(this.pilotTone.encodeBinary());
		// The 7 reserved bits keep the layout decodeBinarySpecific expects, since it skips the
		// same count after the pilot tone without reading them.
		resultBits.append(reserved0.encodeBinary());
		if (this.customList == null)
			LOGGER.info(" customList not set");
		// Each nested parameter is encoded whole, with its own header, so the decoder can read its
		// length and step past it.
		for (Custom field : customList){
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}
	
	
	/*
	 * XML Encoding
	 */
	@Override
	public Content encodeXML(String elementname, Namespace namespace) {
		// The namespace argument is not used; the element and every child are placed in this fixed
		// prefixed namespace.
		Namespace thingMagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(elementname, thingMagicNamespace);

		// Each required field is checked just before it is added, so the first missing one ends
		// encoding with MissingParameterException and no element is returned.
		if(this.opSpecID == null){
			LOGGER.warn(" opSpecID not set"); 
			throw new MissingParameterException(" opSpecID not set");
		}
		element.addContent(this.opSpecID.encodeXML("OpSpecID", thingMagicNamespace));
		if(this.accessPassword == null){
			LOGGER.warn(" accessPassword not set"); 
			throw new MissingParameterException(" accessPassword not set");
		}
		element.addContent(this.accessPassword.encodeXML("AccessPassword", thingMagicNamespace));
		if(this.divideRatio == null){
			LOGGER.warn(" divideRatio not set"); 
			throw new MissingParameterException(" divideRatio not set");
		}
		element.addContent(this.divideRatio.encodeXML("DivideRatio", thingMagicNamespace));
		if(this.tagEncoding == null){
			LOGGER.warn(" tagEncoding not set"); 
			throw new MissingParameterException(" tagEncoding not set");
		}
		element.addContent(this.tagEncoding.encodeXML("TagEncoding", thingMagicNamespace));
		if(this.pilotTone == null){
			LOGGER.warn(" pilotTone not set"); 
			throw new MissingParameterException(" pilotTone not set");
		}
		element.addContent(this.pilotTone.encodeXML("PilotTone", thingMagicNamespace));
		if(this.customList == null){
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList){
				// The child's name is its class name with the package prefix removed, so a plain
				// Custom gives Custom and a subclass gives its own simple name.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName() + '.', ""), thingMagicNamespace));
			}
		}
		
		return element;
	}

		
	
	/*
	 * Binary Decoding
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// index counts bits from the start of the list and moves forward by each field's fixed
		// length, so the order here must match encodeBinarySpecific.
		int index = 0;
		this.vendorIdentifier = 
				new UnsignedInteger(
						binary.subList(
								index,
								UnsignedInteger.length()));
		index += UnsignedInteger.length();
		this.parameterSubtype = 
				new UnsignedInteger(
						binary.subList(
								index,
								UnsignedInteger.length()));
		index += UnsignedInteger.length();
		this.opSpecID = 
				new UnsignedShort(
						binary.subList(
								index,
								UnsignedShort.length()));
		index += UnsignedShort.length();
		this.accessPassword = 
				new UnsignedInteger(
						binary.subList(
								index,
								UnsignedInteger.length()));
		index += UnsignedInteger.length();
		this.divideRatio = 
				new ThingMagicGen2DivideRatio(
						binary.subList(
								index,
								ThingMagicGen2DivideRatio.length()));
		index +=ThingMagicGen2DivideRatio.length();
		this.tagEncoding = 
				new ThingMagicGen2TagEncoding(
						binary.subList(
								index,
								ThingMagicGen2TagEncoding.length()));
		index +=ThingMagicGen2TagEncoding.length();
		this.pilotTone = 
				new Bit(
						binary.subList(
								index,
								Bit.length()));
		index += Bit.length();
		// The reserved bits are skipped without being read, so their contents never reach any
		// field.
		index += reserved0.length();
		// Any bits left after the fixed fields are read as a run of nested Custom parameters,
		// continuing until index reaches the end of the list.
		this.customList = new LinkedList<Custom>();
		while(index < binary.length()){
			int elementLength = 0;
			SignedShort temp;
			/* Determine parameter Length, to determine if custom field is used */
			int customLength = 0;
			temp = new SignedShort(binary.subList(index
					+ 6, 10));
			// The 16 bits at offset 16 of each nested parameter give its length in bytes; masking
			// with 0xFFFF keeps the value unsigned and multiplying by 8 turns it into bits, so a
			// length of 12 moves index on by 96.
			customLength = (new UnsignedShort(binary.subList(index
					+ 16, 16)).toShort() & 0xFFFF) * 8;
			// A zero length would leave index unchanged and the loop would never end, so it is
			// rejected with an exception.
			if (customLength <= 0) {
				throw new IllegalArgumentException("invalid Custom parameter length " + customLength);
			}
			
			elementLength = customLength;
			// The slice starts at the nested parameter's own header, so Custom decodes that header
			// as well as the body.
			customList.add(new Custom(binary.subList(index, elementLength)));
			index += elementLength;
		}
	}
	
	
	
	/*
	 * XML Decoding
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp;
		
			// Children are looked up in the given element's own namespace; a missing child leaves
			// its field unchanged and raises nothing, so the gap surfaces only later in encodeXML.
			temp = element.getChild("OpSpecID",element.getNamespace());
			if(temp != null)
				this.opSpecID = 
					new UnsignedShort(temp);
			temp = element.getChild("AccessPassword",element.getNamespace());
			if(temp != null)
				this.accessPassword = 
					new UnsignedInteger(temp);
			temp = element.getChild("DivideRatio",element.getNamespace());
			if(temp != null)
				this.divideRatio = 
					new ThingMagicGen2DivideRatio(temp);
			temp = element.getChild("TagEncoding",element.getNamespace());
			if(temp != null)
				this.tagEncoding = 
					new ThingMagicGen2TagEncoding(temp);
			temp = element.getChild("PilotTone",element.getNamespace());
			if(temp != null)
				this.pilotTone = 
					new Bit(temp);
			// The list is replaced, so Custom entries added before decoding are dropped; only
			// children named Custom in that namespace are collected.
			this.customList = new LinkedList<Custom>();
			List<Element> tempList =
				element.getChildren("Custom",element.getNamespace());
			if(tempList == null
					|| tempList.isEmpty()){
				LOGGER.info("ThingMagicNXPG2IEASAlarm misses non optional parameter of type customList");
			} else {
				for (Element elem : tempList){
					customList.add(new Custom(elem));
					LOGGER.debug("adding Custom to customList ");
				}
			}
	}


	/*
	 * Getter and Setter
	 */

	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	public void setAccessPassword(UnsignedInteger accessPassword) {
		this.accessPassword = accessPassword;
	}

	public void setDivideRatio(ThingMagicGen2DivideRatio divideRatio) {
		this.divideRatio = divideRatio;
	}

	public void setTagEncoding(ThingMagicGen2TagEncoding tagEncoding) {
		this.tagEncoding = tagEncoding;
	}

	public void setPilotTone(Bit pilotTone) {
		this.pilotTone = pilotTone;
	}

	public void setCustomList(java.util.List<Custom> customList) {
		// Keeps the caller's list object itself, so later changes to that list appear in the next
		// encode.
		this.customList = customList;
	}

	/**
	 * getter for OpSpecID
	 * @return parameterValue
	 */
	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}
	/**
	 * getter for AccessPassword
	 * @return parameterValue
	 */
	public UnsignedInteger getAccessPassword() {
		return this.accessPassword;
	}
	/**
	 * getter for DivideRatio
	 * @return parameterValue
	 */
	public ThingMagicGen2DivideRatio getDivideRatio() {
		return this.divideRatio;
	}
	/**
	 * getter for TagEncoding
	 * @return parameterValue
	 */
	public ThingMagicGen2TagEncoding getTagEncoding() {
		return this.tagEncoding;
	}
	/**
	 * getter for PilotTone
	 * @return parameterValue
	 */
	public Bit getPilotTone() {
		return this.pilotTone;
	}
	/**
	 * getter for the Custom list
	 * @return parameterValue
	 */
	public java.util.List<Custom> getCustomList() {
		return this.customList;
	}

	/**
	 * method to add items to the Custom list.
	 * 
	 * @param item element of the Custom list
	 */
	public void addToCustomList(Custom item) {
		// Rebuilds an empty list when setCustomList was given null, so adding never depends on an
		// earlier setter call.
		if (this.customList == null){
			this.customList = new LinkedList<Custom>();
		}
		this.customList.add(item);
	}
	
	/**
	 * Check static length of this field
	 * @return Integer
	 */
	 public static Integer length() {
		int sum = 0;	/* Parameter Header */ 	return sum;
	}
	/**
	 * Access Command - name
	 * 
	 * @return "$parameter.Name" 
	 */
	@Override
	public String getName() {
		return "$parameter.Name";
	}

}

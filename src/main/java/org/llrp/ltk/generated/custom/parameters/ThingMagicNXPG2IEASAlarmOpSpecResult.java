/*
 * Carries the result of one tag alarm access operation as a vendor Custom parameter with vendor
 * identifier 26554 and subtype 46. It holds a result code, the ID of the operation it answers, a
 * variable-length alarm code and any nested Custom parameters. Binary decoding reads the fixed
 * fields first, then the alarm code, whose length comes from its own count prefix and whose end is
 * rounded up to a multiple of 8 bits. It then reads nested parameters until the bits run out.
 * Encoding writes the same order, and XML encoding requires the result, operation ID and alarm
 * code to be set.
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
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustomTagOpSpecResultType;
import org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByteArray;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * ThingMagicNXPG2IEASAlarmOpSpecResult
 * @see org.llrp.ltk.generated.interfaces.AccessCommandOpSpecResult
 */
public class ThingMagicNXPG2IEASAlarmOpSpecResult extends Custom implements AccessCommandOpSpecResult{
	/**
	 * Subtype value that the default and XML constructors put into parameterSubtype.
	 */
	public static final int PARAMETER_SUBTYPE = 46; 
	private static final Logger LOGGER = Logger.getLogger(ThingMagicNXPG2IEASAlarmOpSpecResult.class);
	

	
	/**
	 * Result : ThingMagicCustomTagOpSpecResultType
	 */
	protected ThingMagicCustomTagOpSpecResultType result;
	/**
	 * OpSpecID : UnsignedShort
	 * parameterValue not set = null
	 */
	protected UnsignedShort opSpecID;
	/**
	 * EASAlarmCode : UnsignedByteArray
	 * parameterValue not set = null
	 */
	protected UnsignedByteArray eASAlarmCode;
	/**
	 * Custom : list of Custom
	 */
	private java.util.List<Custom> customList = new LinkedList<Custom>();
	
	
	
	/*
	 * constructors
	 */
	/** Default Constructor*/
	public ThingMagicNXPG2IEASAlarmOpSpecResult() {
		// Only the header is set here; result, opSpecID and eASAlarmCode stay null until a setter
		// or a decode fills them.
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * Constructor
	 * @param element XML representation of  Class
	 * @throws InvalidLLRPMessageException if missing parameter field
	 */
	public ThingMagicNXPG2IEASAlarmOpSpecResult(Element element)
			throws InvalidLLRPMessageException {
		vendorIdentifier = new UnsignedInteger(26554);
		parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	
	/**
	 * Constructor
	 * @param custom Custom
	 */
	public ThingMagicNXPG2IEASAlarmOpSpecResult(Custom custom) {
		// Decodes the generic parameter's encoded bits, so the header fields come from those bits
		// rather than from the constants.
		this.decodeBinary(custom.encodeBinary());
	}
	
	/** Constructor
	 * @param list LLRPBitList
	 */
	public ThingMagicNXPG2IEASAlarmOpSpecResult(LLRPBitList list) {
		this.decodeBinary(list);
	}
	
	
	/*
	 * Binary Encoding
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Written in the order decodeBinarySpecific reads: vendor identifier, subtype, result,
		// operation ID, the alarm code as its own encodeBinary gives it, then each nested Custom.
		LLRPBitList resultBits = new LLRPBitList();
		if (this.vendorIdentifier == null)
			LOGGER.warn(" vendorIdentifier not set");
		resultBits.append(this.vendorIdentifier.encodeBinary());
		if (this.parameterSubtype == null)
			LOGGER.warn(" parameterSubtype not set");
		resultBits.append(this.parameterSubtype.encodeBinary());
		if (this.result == null)
			LOGGER.warn(" result not set");
		resultBits.append(this.result.encodeBinary());
		if (this.opSpecID == null)
			LOGGER.warn(" opSpecID not set");
		resultBits.append(this.opSpecID.encodeBinary());
		if (this.eASAlarmCode == null)
			LOGGER.warn(" eASAlarmCode not set");
		resultBits.append(this.eASAlarmCode.encodeBinary());
		if (this.customList == null)
			LOGGER.info(" customList not set");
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
		// The namespace argument is not used; the element and all children go into this fixed
		// prefixed namespace.
		Namespace thingMagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(elementname, thingMagicNamespace);

		// Fields are checked in output order, so the first unset one ends encoding with
		// MissingParameterException and no element is returned.
		if(this.result == null){
			LOGGER.warn(" result not set"); 
			throw new MissingParameterException(" result not set");
		}
		element.addContent(this.result.encodeXML("Result", thingMagicNamespace));
		if(this.opSpecID == null){
			LOGGER.warn(" opSpecID not set"); 
			throw new MissingParameterException(" opSpecID not set");
		}
		element.addContent(this.opSpecID.encodeXML("OpSpecID", thingMagicNamespace));
		if(this.eASAlarmCode == null){
			LOGGER.warn(" eASAlarmCode not set"); 
			throw new MissingParameterException(" eASAlarmCode not set");
		}
		element.addContent(this.eASAlarmCode.encodeXML("EASAlarmCode", thingMagicNamespace));
		if(this.customList == null){
			LOGGER.info("customList not set");
		} else {
			for (Custom field : customList){
				// Each nested parameter is named by its class name without the package prefix, so
				// a plain Custom is written as Custom.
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
		// index counts bits from the start of the list and must follow the same field order as
		// encodeBinarySpecific.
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
		this.result = 
				new ThingMagicCustomTagOpSpecResultType(
						binary.subList(
								index,
								ThingMagicCustomTagOpSpecResultType.length()));
		index +=ThingMagicCustomTagOpSpecResultType.length();
		this.opSpecID = 
				new UnsignedShort(
						binary.subList(
								index,
								UnsignedShort.length()));
		index += UnsignedShort.length();
		{
			/* Determine number of fields */
			int numberOfFields = new UnsignedShort(binary.subList(index, UnsignedShort.length())).toShort();
			// With n items the field spans UnsignedShort.length() bits for the count plus n times
			// UnsignedByteArray.length() bits, and the slice passed on includes the count so the
			// array can read it.
			int elementLength = UnsignedShort.length() + (numberOfFields * UnsignedByteArray.length());
			this.eASAlarmCode = new UnsignedByteArray(binary.subList(index, elementLength));
			index += elementLength;
		
			/* modulo 8 because there might be padding */
			if(elementLength % 8 > 0){
				// A 20-bit field gives 20 % 8 = 4, so 8 - 4 = 4 pad bits are skipped and index
				// ends 24 bits past the start of the field.
				index += 8 - (elementLength % 8);
			}
		}
		// Every bit left after the alarm code is read as a run of nested Custom parameters,
		// continuing until index reaches the end of the list.
		this.customList = new LinkedList<Custom>();
		while(index < binary.length()){
			int elementLength = 0;
			SignedShort temp;
			/* Determine parameter Length, to determine if custom field is used */
			int customLength = 0;
			temp = new SignedShort(binary.subList(index
					+ 6, 10));
			// The 16 bits at offset 16 are the nested parameter's length in bytes; the mask keeps
			// the value unsigned and multiplying by 8 gives bits, so a length of 10 advances index
			// by 80.
			customLength = (new UnsignedShort(binary.subList(index
					+ 16, 16)).toShort() & 0xFFFF) * 8;
			// A zero length would leave index unchanged and loop forever, so it is rejected with
			// an exception.
			if (customLength <= 0) {
				throw new IllegalArgumentException("invalid Custom parameter length " + customLength);
			}
			
			elementLength = customLength;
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
		
			// Children are read from the given element's own namespace; any that are missing leave
			// their field unchanged without an error, which shows up only when encodeXML throws.
			temp = element.getChild("Result",element.getNamespace());
			if(temp != null)
				this.result = 
					new ThingMagicCustomTagOpSpecResultType(temp);
			temp = element.getChild("OpSpecID",element.getNamespace());
			if(temp != null)
				this.opSpecID = 
					new UnsignedShort(temp);
			temp = element.getChild("EASAlarmCode",element.getNamespace());
			if(temp != null)
				this.eASAlarmCode = 
					new UnsignedByteArray(temp);
			// Replacing the list discards any Custom entries added earlier; only children named
			// Custom are collected into it.
			this.customList = new LinkedList<Custom>();
			List<Element> tempList =
				element.getChildren("Custom",element.getNamespace());
			if(tempList == null
					|| tempList.isEmpty()){
				LOGGER.info("ThingMagicNXPG2IEASAlarmOpSpecResult misses non optional parameter of type customList");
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

	public void setResult(ThingMagicCustomTagOpSpecResultType result) {
		this.result = result;
	}

	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID = opSpecID;
	}

	public void setEASAlarmCode(UnsignedByteArray easAlarmCode) {
		this.eASAlarmCode = easAlarmCode;
	}

	/**
	 * Stores the caller's list object, so later changes to that list are seen by the next encode.
	 */
	public void setCustomList(java.util.List<Custom> customList) {
		this.customList = customList;
	}

	/**
	 * getter for Result
	 * @return parameterValue
	 */
	public ThingMagicCustomTagOpSpecResultType getResult() {
		return this.result;
	}
	/**
	 * getter for OpSpecID
	 * @return parameterValue
	 */
	public UnsignedShort getOpSpecID() {
		return this.opSpecID;
	}
	/**
	 * getter for EASAlarmCode
	 * @return parameterValue
	 */
	public UnsignedByteArray getEASAlarmCode() {
		return this.eASAlarmCode;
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
		// Recreates an empty list when setCustomList was given null, so items can always be added.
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

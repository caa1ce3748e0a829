/*
 * Holds the outcome of a tag write as a vendor-extended Custom parameter and converts it between
 * the LLRP bit form and XML in both directions. The binary encoder writes vendor identifier,
 * subtype, result, opSpecID and numBytesWritten in that fixed order, then every nested Custom. The
 * binary decoder reads the fields back in the same order and treats all remaining bits as nested
 * Custom parameters. XML encoding requires result, opSpecID and numBytesWritten, while XML
 * decoding fills only the children it finds. The constructor used picks the decoder, so fields
 * come either from setters or from one decode.
 */
package org.llrp.ltk.generated.custom.parameters;

import java.util.Iterator;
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
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This class ThingMagicISO180006BWriteOpSpecResult.java represents  a LLRP parameter fields.
 * It contains the necessary encode and decode logic.
 */
public class ThingMagicISO180006BWriteOpSpecResult extends Custom
																																implements AccessCommandOpSpecResult {

	/**
	 * Subtype that sits after the vendor identifier in the binary form.
	 */
	public static final int PARAMETER_SUBTYPE = 68;

	private static final Logger LOGGER = Logger.getLogger(ThingMagicISO180006BWriteOpSpecResult.class);


	/**
	 * Status of the write; set by decodeBinarySpecific, decodeXML or setResult and needed by both
	 * encoders.
	 */
	protected ThingMagicCustomTagOpSpecResultType result;
	
	/**
	 * Identifier of the operation this result answers; its wire size is UnsignedShort.length(),
	 * which the decoder uses to step past it.
	 */
	protected UnsignedShort opSpecID;
	
	/**
	 * Encoded right after opSpecID with the same type, so swapping the two in either codec would
	 * silently exchange their values.
	 */
	protected UnsignedShort numBytesWritten;
	
	/**
	 * Nested extensions kept in arrival order; it starts empty so the encoders can loop over it at
	 * once, and each decode replaces it with a new list.
	 */
	private List<Custom> customList = new LinkedList<Custom>();





	/**
	 * create a new ThingMagicISO180006BWriteOpSpecResult.
	 */
	public ThingMagicISO180006BWriteOpSpecResult() {
		// Presetting identifier and subtype lets an instance built through setters encode without
		// decoding anything first.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * create a new ThingMagicISO180006BWriteOpSpecResult.
	 * @param element the XML element containing the structure.
	 * @throws InvalidLLRPMessageException if error occurs while parsing the XML element.
	 */
	public ThingMagicISO180006BWriteOpSpecResult(Element element) throws InvalidLLRPMessageException{
		super();
		// Set before decodeXML because decodeXML never reads an identifier or subtype from the
		// element.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}
	/**
	 * creates a new ThingMagicISO180006BWriteOpSpecResult.
	 * @param custom raw custom parameter to be decoded.
	 */
	public ThingMagicISO180006BWriteOpSpecResult(Custom custom){
		super();
		// Re-encodes the generic parameter to bits and decodes them here, so identifier, subtype
		// and all fields come from those bits, not from constants.
		decodeBinary(custom.encodeBinary());
	}
	/**
	 * creates a new ThingMagicISO180006BWriteOpSpecResult.
	 * @param binary raw binary representation to be decoded.
	 */
	public ThingMagicISO180006BWriteOpSpecResult(LLRPBitList binary) {
		super();

		// No preset identifier or subtype is needed here, since decodeBinarySpecific reads both
		// from the start of the bits.
		decodeBinary(binary);
	}
	

	//--------- encodeBinarySpecific  ---------------//
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();

		

		if(this.vendorIdentifier==null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// Append order is the wire order and must stay matched with decodeBinarySpecific, which
		// reads each field back by bit position.
		resultBits.append(vendorIdentifier.encodeBinary());
		if(this.parameterSubtype==null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if(this.result==null) {
			LOGGER.warn(" result not set");
		}
		resultBits.append(this.result.encodeBinary());
		
		
		
		
		if(this.opSpecID==null) {
			LOGGER.warn(" opSpecID not set");
		}
		resultBits.append(this.opSpecID.encodeBinary());
		
		
		
		
		if(this.numBytesWritten==null) {
			LOGGER.warn(" numBytesWritten not set");
		}
		resultBits.append(this.numBytesWritten.encodeBinary());
		
		
		if(this.customList==null) LOGGER.info(" customList not set");
		// Nested parameters go last because the decoder consumes everything after numBytesWritten
		// as Custom entries.
		for (Custom field: this.customList) {
			resultBits.append(field.encodeBinary());
		}
	
		
		return resultBits;
	
	}

	//--------- encodeXML   ---------------//
	@Override
	public Content encodeXML(String name, Namespace namespace) {
		namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		// The namespace argument has just been replaced by the fixed extension namespace, so every
		// child is written in that namespace whatever the caller passed.
		Element element = new Element(name, namespace);

		
		if(this.result==null) {
			LOGGER.warn(" result not set");
			// A missing required field aborts the whole encoding instead of returning a partial
			// element.
			throw new MissingParameterException(" result not set");
		}else
			element.addContent(this.result.encodeXML("Result", namespace));
		
		if(this.opSpecID==null) {
			LOGGER.warn(" opSpecID not set");
			throw new MissingParameterException(" opSpecID not set");
		}else
			element.addContent(this.opSpecID.encodeXML("OpSpecID", namespace));
		
		if(this.numBytesWritten==null) {
			LOGGER.warn(" numBytesWritten not set");
			throw new MissingParameterException(" numBytesWritten not set");
		}else
			element.addContent(this.numBytesWritten.encodeXML("NumBytesWritten", namespace));
		
			if(this.customList==null) LOGGER.info("customList not set");
			else {
				for (Custom field : this.customList){
				
					// The child name is the class name with its package prefix stripped, e.g.
					// org.llrp.ltk.generated.parameters.Custom becomes Custom.
					element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),namespace));

				}
			}
		
		return element;
	}
	
	
	//--------- decodeBinarySpecific ---//
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// position is a bit offset that each step advances by the type's length(), so fields must
		// be read in exactly the encoder's order.
		int position = 0;
		int tempLength;

		
		//decode vendor identifier and subtype
		this.vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
 
		//decode Result
		this.result = new ThingMagicCustomTagOpSpecResultType(binary.subList(position, ThingMagicCustomTagOpSpecResultType.length()));
		position += ThingMagicCustomTagOpSpecResultType.length();
		
		
		
		//decode OpSpecID
		this.opSpecID = new UnsignedShort(binary.subList(position, UnsignedShort.length()));
		position += UnsignedShort.length();
		
		
		
		//decode NumBytesWritten
		this.numBytesWritten = new UnsignedShort(binary.subList(position, UnsignedShort.length()));
		position += UnsignedShort.length();
		
		
		//decode CustomList
		this.customList= new LinkedList<Custom>();
		// Each pass decodes one nested parameter; the loop ends only when position reaches the end
		// of the bits.
		while(position<binary.length()) {
			// reads the 10 bit type field after 6 reserved bits; the value is not used
			new SignedShort(binary.subList(position + 6, 10));
			// byte length of the nested parameter follows the 16 bit header word
			UnsignedShort temp= new UnsignedShort(binary.subList(position + 16, 16));
			// The length field counts bytes and is masked to unsigned before scaling to bits: a
			// raw 12 gives 96 bits, and 0x8000 gives 32768*8 = 262144 instead of a negative
			// number.
			tempLength = (temp.toShort() & 0xFFFF)*8;
			// A zero length would never advance position, and one past the remaining bits would
			// run beyond the buffer, so both stop decoding with IllegalArgumentException.
			if (tempLength <= 0 || tempLength > binary.length() - position) {
				LOGGER.warn("invalid length of nested Custom parameter: " + tempLength);
				throw new IllegalArgumentException("invalid length of nested Custom parameter: " + tempLength);
			}
												
			// The slice starts at the nested header and spans tempLength bits, so adding
			// tempLength lands position on the next header.
			Custom tempParameter = new Custom(binary.subList(position, tempLength));
				
			customList.add(tempParameter);
			position += tempLength;
		}
	}
	
	//--------- decodeXML   ---------------//
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp;
	
		// Children are looked up in the element's own namespace; an absent child leaves its field
		// unchanged, which is null for a fresh instance.
		temp=element.getChild("Result",element.getNamespace());
		if (null != temp) this.result = new ThingMagicCustomTagOpSpecResultType(temp);
		
		
	
		//decode OpSpecID
		temp=element.getChild("OpSpecID",element.getNamespace());
		if (null != temp) this.opSpecID = new UnsignedShort(temp);
		
		


		//decode NumBytesWritten
		temp=element.getChild("NumBytesWritten",element.getNamespace());
		if (null != temp) this.numBytesWritten = new UnsignedShort(temp);
		
		
				
			// A new list on each call keeps a repeated decode from piling entries onto earlier
			// ones.
			this.customList = new LinkedList<Custom>();
			// Only children named Custom are collected, in document order.
			List<Element> tempList = element.getChildren("Custom",element.getNamespace());
		if(tempList==null || tempList.isEmpty()){ 
			LOGGER.info( "ThingMagicISO180006BWriteOpSpecResult misses non optional parameter of type customList");
		} else {
			Custom tempCustom;
			Iterator<Element> elements = tempList.iterator();
			while (elements.hasNext()) {
				Element el = elements.next(); 
				
				tempCustom = new Custom(el);
				
				LOGGER.debug("adding Custom to customList ");
				this.customList.add(tempCustom);
			}
		}
	}
	
	public void setResult(ThingMagicCustomTagOpSpecResultType result){
		this.result = result;
	}
	
	public void setOpSpecID(UnsignedShort opSpecID){
		this.opSpecID = opSpecID;
	}
	
	public void setNumBytesWritten(UnsignedShort numBytesWritten){
		this.numBytesWritten = numBytesWritten;
	}
	
	/**
	 * Stores the given reference, not a copy, so later changes the caller makes to that list show
	 * up in encoding.
	 */
	public void setCustomList(List<Custom> customList){
		this.customList = customList;
	}
	
	
	
	
	public ThingMagicCustomTagOpSpecResultType getResult() {
		return result;
	}
	
	public UnsignedShort getOpSpecID() {
		return opSpecID;
	}
	
	public UnsignedShort getNumBytesWritten() {
		return numBytesWritten;
	}
	
	public List<Custom> getCustomList() {
		return customList;
	}
	
	
	/**
	 * Recreates the list when setCustomList left it null, then appends at the end.
	 */
	public void addToCustomList(Custom custom) {
		if(customList==null){
			customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}
	
		
	
	@Override
	public String getName() {
		return "$parameter.Name";
	}
	
	
	
	
	
	
	public static Integer length() {
		return 0 ;
	}
	
	
}

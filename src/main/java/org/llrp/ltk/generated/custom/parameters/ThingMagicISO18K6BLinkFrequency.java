/*
 * Carries one enumerated link-frequency setting as a vendor-extended Custom parameter and converts
 * it between LLRP bits and XML. The binary encoder writes vendor identifier, subtype and the
 * setting, then every nested Custom; the binary decoder reads the same order back and treats all
 * remaining bits as nested Custom parameters. XML encoding refuses to run without the setting,
 * while XML decoding fills only what it finds. The constructor used picks the decoder.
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
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustom18K6BLinkFrequency;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This class ThingMagicISO18K6BLinkFrequency.java represents  a LLRP parameter fields.
 * It contains the necessary encode and decode logic.
 */
public class ThingMagicISO18K6BLinkFrequency extends Custom
																																 {

	/**
	 * Subtype written after the vendor identifier.
	 */
	public static final int PARAMETER_SUBTYPE = 74;

	private static final Logger LOGGER = Logger.getLogger(ThingMagicISO18K6BLinkFrequency.class);


	/**
	 * The one fixed field; required by both encoders and placed directly after the subtype on the
	 * wire.
	 */
	protected ThingMagicCustom18K6BLinkFrequency iSO18K6BLinkFrequency;
	
	/**
	 * Nested extensions in arrival order; starts empty so the encoders can loop immediately, and
	 * each decode replaces it.
	 */
	private List<Custom> customList = new LinkedList<Custom>();





	/**
	 * create a new ThingMagicISO18K6BLinkFrequency.
	 */
	public ThingMagicISO18K6BLinkFrequency() {
		// Presetting identifier and subtype lets a setter-built instance encode with no prior
		// decode.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * create a new ThingMagicISO18K6BLinkFrequency.
	 * @param element the XML element containing the structure.
	 * @throws InvalidLLRPMessageException if error occurs while parsing the XML element.
	 */
	public ThingMagicISO18K6BLinkFrequency(Element element) throws InvalidLLRPMessageException{
		super();
		// Needed before decodeXML, which reads neither identifier nor subtype from the element.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}
	/**
	 * creates a new ThingMagicISO18K6BLinkFrequency.
	 * @param custom raw custom parameter to be decoded.
	 */
	public ThingMagicISO18K6BLinkFrequency(Custom custom){
		super();
		// Decodes the bits of the generic parameter, so identifier and subtype come from those
		// bits rather than from constants.
		decodeBinary(custom.encodeBinary());
	}
	/**
	 * creates a new ThingMagicISO18K6BLinkFrequency.
	 * @param binary raw binary representation to be decoded.
	 */
	public ThingMagicISO18K6BLinkFrequency(LLRPBitList binary) {
		super();

		// decodeBinarySpecific reads identifier and subtype itself, so nothing is preset here.
		decodeBinary(binary);
	}
	

	//--------- encodeBinarySpecific  ---------------//
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();

		

		if(this.vendorIdentifier==null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// Append order is the wire order that decodeBinarySpecific reads back by bit position; the
		// two must change together.
		resultBits.append(vendorIdentifier.encodeBinary());
		if(this.parameterSubtype==null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if(this.iSO18K6BLinkFrequency==null) {
			LOGGER.warn(" iSO18K6BLinkFrequency not set");
		}
		resultBits.append(this.iSO18K6BLinkFrequency.encodeBinary());
		
		
		if(this.customList==null) LOGGER.info(" customList not set");
		// Nested parameters come last because the decoder takes every bit after the setting as
		// Custom entries.
		for (Custom field: this.customList) {
			resultBits.append(field.encodeBinary());
		}
	
		
		return resultBits;
	
	}

	//--------- encodeXML   ---------------//
	@Override
	public Content encodeXML(String name, Namespace namespace) {
		namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		// The caller's namespace was just overwritten with the fixed extension namespace, so all
		// children use it.
		Element element = new Element(name, namespace);

		
		if(this.iSO18K6BLinkFrequency==null) {
			LOGGER.warn(" iSO18K6BLinkFrequency not set");
			// Without the setting no element is returned at all.
			throw new MissingParameterException(" iSO18K6BLinkFrequency not set");
		}else
			element.addContent(this.iSO18K6BLinkFrequency.encodeXML("ISO18K6BLinkFrequency", namespace));
		
			if(this.customList==null) LOGGER.info("customList not set");
			else {
				for (Custom field : this.customList){
				
					// Child name is the simple class name, e.g.
					// org.llrp.ltk.generated.parameters.Custom becomes Custom.
					element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),namespace));

				}
			}
		
		return element;
	}
	
	
	//--------- decodeBinarySpecific ---//
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Bit offset advanced by each type's length(), which ties the read order to the encoder's
		// write order.
		int position = 0;
		int tempLength;

		
		//decode vendor identifier and subtype
		this.vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
 
		//decode ISO18K6BLinkFrequency
		this.iSO18K6BLinkFrequency = new ThingMagicCustom18K6BLinkFrequency(binary.subList(position, ThingMagicCustom18K6BLinkFrequency.length()));
		position += ThingMagicCustom18K6BLinkFrequency.length();
		
		
		//decode CustomList
		this.customList= new LinkedList<Custom>();
		while(position<binary.length()) {
			// reads the 10 bit type field after 6 reserved bits; the value is not used
			new SignedShort(binary.subList(position + 6, 10));
			// byte length of the nested parameter follows the 16 bit header word
			UnsignedShort temp= new UnsignedShort(binary.subList(position + 16, 16));
			// Byte count masked to unsigned then scaled to bits: a raw 5 gives 40 bits, a raw
			// 0xFFFF gives 65535*8 = 524280.
			tempLength = (temp.toShort() & 0xFFFF)*8;
			// Rejects zero, which would loop forever, and any length past the remaining bits, by
			// throwing IllegalArgumentException.
			if (tempLength <= 0 || tempLength > binary.length() - position) {
				LOGGER.warn("invalid length of nested Custom parameter: " + tempLength);
				throw new IllegalArgumentException("invalid length of nested Custom parameter: " + tempLength);
			}
												
			// The slice covers the nested header plus body, so advancing by tempLength reaches the
			// next header.
			Custom tempParameter = new Custom(binary.subList(position, tempLength));
				
			customList.add(tempParameter);
			position += tempLength;
		}
	}
	
	//--------- decodeXML   ---------------//
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp;
	
		// Looked up in the element's own namespace; if absent the field keeps its current value.
		temp=element.getChild("ISO18K6BLinkFrequency",element.getNamespace());
		if (null != temp) this.iSO18K6BLinkFrequency = new ThingMagicCustom18K6BLinkFrequency(temp);
		
		
	
				
			// Replaced per call so repeated decoding does not add to old entries.
			this.customList = new LinkedList<Custom>();
			List<Element> tempList = element.getChildren("Custom",element.getNamespace());
		if(tempList==null || tempList.isEmpty()){ 
			LOGGER.info( "ThingMagicISO18K6BLinkFrequency misses non optional parameter of type customList");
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
	
	public void setISO18K6BLinkFrequency(ThingMagicCustom18K6BLinkFrequency iSO18K6BLinkFrequency){
		this.iSO18K6BLinkFrequency = iSO18K6BLinkFrequency;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setCustomList(List<Custom> customList){
		this.customList = customList;
	}
	
	
	
	
	public ThingMagicCustom18K6BLinkFrequency getISO18K6BLinkFrequency() {
		return iSO18K6BLinkFrequency;
	}
	
	public List<Custom> getCustomList() {
		return customList;
	}
	
	
	/**
	 * Recreates the list if it was set to null, then appends at the end.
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

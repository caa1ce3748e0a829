/*
 * Carries one enumerated modulation-depth setting as a vendor-extended Custom parameter and
 * converts it between LLRP bits and XML. On the wire the order is vendor identifier, subtype, the
 * setting, then any nested Custom parameters, and the binary decoder reads them back in that
 * order, taking every trailing bit as nested entries. XML encoding demands the setting, while XML
 * decoding leaves any field it cannot find untouched. Each constructor chooses which decoder loads
 * the state.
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
import org.llrp.ltk.generated.custom.enumerations.ThingMagicCustom18K6BModulationDepth;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * This class ThingMagicISO18K6BModulationDepth.java represents  a LLRP parameter fields.
 * It contains the necessary encode and decode logic.
 */
public class ThingMagicISO18K6BModulationDepth extends Custom
																																 {

	/**
	 * Subtype that follows the vendor identifier.
	 */
	public static final int PARAMETER_SUBTYPE = 73;

	private static final Logger LOGGER = Logger.getLogger(ThingMagicISO18K6BModulationDepth.class);


	/**
	 * Sole fixed field; both encoders need it and it sits immediately after the subtype in the bit
	 * form.
	 */
	protected ThingMagicCustom18K6BModulationDepth iSO18K6BModulationDepth;
	
	/**
	 * Nested extensions in arrival order, begun empty so encoders can iterate at once; each decode
	 * installs a new list.
	 */
	private List<Custom> customList = new LinkedList<Custom>();





	/**
	 * create a new ThingMagicISO18K6BModulationDepth.
	 */
	public ThingMagicISO18K6BModulationDepth() {
		// Identifier and subtype are preset so an instance built via setters can be encoded
		// directly.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * create a new ThingMagicISO18K6BModulationDepth.
	 * @param element the XML element containing the structure.
	 * @throws InvalidLLRPMessageException if error occurs while parsing the XML element.
	 */
	public ThingMagicISO18K6BModulationDepth(Element element) throws InvalidLLRPMessageException{
		super();
		// decodeXML reads no identifier or subtype, so they have to be set before it runs.
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}
	/**
	 * creates a new ThingMagicISO18K6BModulationDepth.
	 * @param custom raw custom parameter to be decoded.
	 */
	public ThingMagicISO18K6BModulationDepth(Custom custom){
		super();
		// Round-trips the generic parameter through its bits, so identifier, subtype and the
		// setting are taken from those bits.
		decodeBinary(custom.encodeBinary());
	}
	/**
	 * creates a new ThingMagicISO18K6BModulationDepth.
	 * @param binary raw binary representation to be decoded.
	 */
	public ThingMagicISO18K6BModulationDepth(LLRPBitList binary) {
		super();

		// No presets here: identifier and subtype are the first things decodeBinarySpecific reads.
		decodeBinary(binary);
	}
	

	//--------- encodeBinarySpecific  ---------------//
	@Override
	public LLRPBitList encodeBinarySpecific() {
		LLRPBitList resultBits = new LLRPBitList();

		

		if(this.vendorIdentifier==null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// Field order here defines the wire layout and has to match decodeBinarySpecific step for
		// step.
		resultBits.append(vendorIdentifier.encodeBinary());
		if(this.parameterSubtype==null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if(this.iSO18K6BModulationDepth==null) {
			LOGGER.warn(" iSO18K6BModulationDepth not set");
		}
		resultBits.append(this.iSO18K6BModulationDepth.encodeBinary());
		
		
		if(this.customList==null) LOGGER.info(" customList not set");
		// Nested entries are written last since the decoder treats all bits after the setting as
		// Custom parameters.
		for (Custom field: this.customList) {
			resultBits.append(field.encodeBinary());
		}
	
		
		return resultBits;
	
	}

	//--------- encodeXML   ---------------//
	@Override
	public Content encodeXML(String name, Namespace namespace) {
		namespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		// The namespace parameter was replaced by the fixed extension namespace, so the passed
		// value has no effect on the output.
		Element element = new Element(name, namespace);

		
		if(this.iSO18K6BModulationDepth==null) {
			LOGGER.warn(" iSO18K6BModulationDepth not set");
			// Encoding stops with MissingParameterException rather than emitting an element
			// without the setting.
			throw new MissingParameterException(" iSO18K6BModulationDepth not set");
		}else
			element.addContent(this.iSO18K6BModulationDepth.encodeXML("ISO18K6BModulationDepth", namespace));
		
			if(this.customList==null) LOGGER.info("customList not set");
			else {
				for (Custom field : this.customList){
				
					// Uses the class name minus its package prefix, e.g.
					// org.llrp.ltk.generated.parameters.Custom yields Custom.
					element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),namespace));

				}
			}
		
		return element;
	}
	
	
	//--------- decodeBinarySpecific ---//
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Each field moves this bit offset forward by its type's length(), so read order must
		// equal write order.
		int position = 0;
		int tempLength;

		
		//decode vendor identifier and subtype
		this.vendorIdentifier = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
		this.parameterSubtype = new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
		position += UnsignedInteger.length();
 
		//decode ISO18K6BModulationDepth
		this.iSO18K6BModulationDepth = new ThingMagicCustom18K6BModulationDepth(binary.subList(position, ThingMagicCustom18K6BModulationDepth.length()));
		position += ThingMagicCustom18K6BModulationDepth.length();
		
		
		//decode CustomList
		this.customList= new LinkedList<Custom>();
		while(position<binary.length()) {
			// reads the 10 bit type field after 6 reserved bits; the value is not used
			new SignedShort(binary.subList(position + 6, 10));
			// byte length of the nested parameter follows the 16 bit header word
			UnsignedShort temp= new UnsignedShort(binary.subList(position + 16, 16));
			// Unsigned byte count turned into bits: a raw 8 gives 64 bits; masking keeps 0x8000 at
			// 262144 instead of going negative.
			tempLength = (temp.toShort() & 0xFFFF)*8;
			// A zero length would never move position and an oversized one would read past the
			// end, so both throw IllegalArgumentException.
			if (tempLength <= 0 || tempLength > binary.length() - position) {
				LOGGER.warn("invalid length of nested Custom parameter: " + tempLength);
				throw new IllegalArgumentException("invalid length of nested Custom parameter: " + tempLength);
			}
												
			// The slice spans the header and body of one nested parameter, so adding tempLength
			// reaches the next one.
			Custom tempParameter = new Custom(binary.subList(position, tempLength));
				
			customList.add(tempParameter);
			position += tempLength;
		}
	}
	
	//--------- decodeXML   ---------------//
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException {
		Element temp;
	
		// Searched in the element's own namespace; a missing child leaves the field as it already
		// was.
		temp=element.getChild("ISO18K6BModulationDepth",element.getNamespace());
		if (null != temp) this.iSO18K6BModulationDepth = new ThingMagicCustom18K6BModulationDepth(temp);
		
		
	
				
			// A new list per call prevents a second decode from adding to the first one's entries.
			this.customList = new LinkedList<Custom>();
			List<Element> tempList = element.getChildren("Custom",element.getNamespace());
		if(tempList==null || tempList.isEmpty()){ 
			LOGGER.info( "ThingMagicISO18K6BModulationDepth misses non optional parameter of type customList");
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
	
	public void setISO18K6BModulationDepth(ThingMagicCustom18K6BModulationDepth iSO18K6BModulationDepth){
		this.iSO18K6BModulationDepth = iSO18K6BModulationDepth;
	}
	
	/**
	 * The given list is kept by reference, so the caller's later edits affect encoding.
	 */
	public void setCustomList(List<Custom> customList){
		this.customList = customList;
	}
	
	
	
	
	public ThingMagicCustom18K6BModulationDepth getISO18K6BModulationDepth() {
		return iSO18K6BModulationDepth;
	}
	
	public List<Custom> getCustomList() {
		return customList;
	}
	
	
	/**
	 * Creates a list when none is present, then appends the entry at the end.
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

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
 * Result of a ThingMagic NXP read-buffer tag operation, carried as an LLRP Custom parameter. The
 * vendor identifier 26554 and subtype 155 tell it apart from other Custom parameters.
 */
public class ThingMagicNXPReadbufferOpSpecResult extends Custom implements AccessCommandOpSpecResult {

	public static final int PARAMETER_SUBTYPE = 155;
	private static final Logger LOGGER = Logger.getLogger(ThingMagicNXPReadbufferOpSpecResult.class);
	//Data fields
	protected ThingMagicCustomTagOpSpecResultType result;
	protected UnsignedShort opSpecID;
	protected UnsignedByteArray nXPReadbufferByteStream;

	//Parameter and choice fields
	private List<Custom> customList=new LinkedList<Custom>();
	/**
	 * Constructor for Custom
	 */
	public ThingMagicNXPReadbufferOpSpecResult() {
		super();
		// The vendor identifier and subtype are fixed here so that an object built empty or from
		// XML still encodes a header a reader can route.
		this.vendorIdentifier=new UnsignedInteger(26554);
		this.parameterSubtype=new UnsignedInteger(PARAMETER_SUBTYPE);
	}

	/**
	 * Constructor for Custom
	 * @param element - Element containing Custom 
	 * @throws InvalidLLRPMessageException 
	 */
	public ThingMagicNXPReadbufferOpSpecResult(Element element) throws InvalidLLRPMessageException {
		super();
		// These are set before decodeXML because the XML form carries only the data fields, not
		// the vendor identifier or subtype.
		this.vendorIdentifier=new UnsignedInteger(26554);
		this.parameterSubtype=new UnsignedInteger(PARAMETER_SUBTYPE);
		decodeXML(element);
	}

	
	/**
	 * Constructor for Custom
	 * @param custom - Custom parameter to decode from its binary representation
	 */
	public ThingMagicNXPReadbufferOpSpecResult(Custom custom) {
		// Re-encodes a generic Custom and decodes it again, so the bytes it holds are read into
		// this class's typed fields. The vendor identifier and subtype come from those bytes, not
		// from constants.
		decodeBinary(custom.encodeBinary());
	}
	
	/**
	 * Constructor for Custom
	 * @param binary - binary representation of Custom 
	 */
	public ThingMagicNXPReadbufferOpSpecResult(LLRPBitList binary) {
		super();
		// Here the vendor identifier and subtype are taken from the binary data rather than set to
		// fixed values.
		decodeBinary(binary);
	}

	
	/**
	 * sets the binary representation of the parameter specific fields
	 * @return LLRPBitList - specific part only
	 */
	@Override
	public LLRPBitList encodeBinarySpecific() {
		// Field order must match decodeBinarySpecific exactly. The order is vendor identifier,
		// subtype, result, opSpecID, byte stream, then any Custom parameters.
		LLRPBitList resultBits = new LLRPBitList();
		if (vendorIdentifier == null){
			LOGGER.warn( " vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
		if (parameterSubtype == null){
			LOGGER.warn( " parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
		if (result == null){
			LOGGER.warn( " result not set");
		}
		resultBits.append(result.encodeBinary());
		if (opSpecID == null){
			LOGGER.warn( " opSpecID not set");
		}
		resultBits.append(opSpecID.encodeBinary());
		if (nXPReadbufferByteStream == null){
			LOGGER.warn( " nXPReadbufferByteStream not set");
		}
		resultBits.append(nXPReadbufferByteStream.encodeBinary());
		if (customList == null){
			LOGGER.info( " customList not set");
		}
				// Trailing Custom parameters are appended in list order, after every fixed field.
				for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		return resultBits;
	}
	
	/**
	 * Encodes XML portion of the Parameter
	 * @return Element
	 */
	@Override
	public Content encodeXML(String elementName,Namespace namespace) {

		// Child elements are written in the ThingMagic extension namespace, not in the namespace
		// passed in.
		Namespace thingMagicParamNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		Element element = new Element(elementName, thingMagicParamNamespace);

		
		//data fields according to configuration
		if (result == null){
			LOGGER.warn( " result not set");
			throw new MissingParameterException( " result not set");
		}
			element.addContent(result.encodeXML("Result",thingMagicParamNamespace));  
		if (opSpecID == null){
			LOGGER.warn( " opSpecID not set");
			throw new MissingParameterException( " opSpecID not set");
		}
			element.addContent(opSpecID.encodeXML("OpSpecID",thingMagicParamNamespace));  
		if (nXPReadbufferByteStream == null){
			LOGGER.warn( " nXPReadbufferByteStream not set");
			throw new MissingParameterException( " nXPReadbufferByteStream not set");
		}
			element.addContent(nXPReadbufferByteStream.encodeXML("NXPReadbufferByteStream",thingMagicParamNamespace));  
		
		//parameter fields according to configuration
		if (customList==null){
			LOGGER.info("customList not set");
		}
		else{
			for (Custom field : customList) { 
				// The element name is the class's simple name, found by removing the package
				// prefix from the fully qualified name.
				element.addContent(field.encodeXML(field.getClass().getName().replaceAll(field.getClass().getPackage().getName()+".", ""),thingMagicParamNamespace));
			}
		}

		return element;
	}

	/**
	 * sets the specific parameter content from a binary LLRP content
	 * @param binary - specific part of LLRP message containing this parameter
	 */
	@Override
	protected void decodeBinarySpecific(LLRPBitList binary) {
		
		// position counts bits from the start of the vendor-specific part. Each field advances it
		// by that type's bit length.
		int position = 0;
		vendorIdentifier = 
			new UnsignedInteger(binary.subList(position,UnsignedInteger.length()));
		position = position + UnsignedInteger.length(); 
		parameterSubtype = 
			new UnsignedInteger(binary.subList(position,UnsignedInteger.length()));
		position = position + UnsignedInteger.length(); 
		result = 
			new ThingMagicCustomTagOpSpecResultType(binary.subList(position,ThingMagicCustomTagOpSpecResultType.length()));
		position = position + ThingMagicCustomTagOpSpecResultType.length(); 
		opSpecID = 
			new UnsignedShort(binary.subList(position,UnsignedShort.length()));
		position = position + UnsignedShort.length(); 
		// The byte array's length prefix is read without being consumed. The UnsignedByteArray
		// built next is given a slice that includes this 16-bit count.
		int arraySize = (new UnsignedShort(binary.subList(position, UnsignedShort.length()))).toShort();
		// The slice length is the 16-bit count plus count × the per-element bit length. For
		// example, a count of 5 with 8-bit elements gives 16 + 40 = 56 bits.
		int tempLength = UnsignedShort.length() + (arraySize * UnsignedByteArray.length());
		nXPReadbufferByteStream = new UnsignedByteArray(binary.subList(position, tempLength));
		position = position + tempLength;
		// Pads position up to the next 8-bit boundary. A tempLength of 20 bits, for example, adds
		// 4.
		if((tempLength % 8) > 0 ) {
			position= position + 8 -(tempLength%8);
		}
		customList = new LinkedList<Custom>();
		// trailing Custom parameters are parsed and kept in customList
		while (position < binary.length()) {
			// Skips the type bits of the nested parameter's header. Only its length is needed to
			// step over it.
			new SignedShort(binary.subList(position + 6, 10));
			// Bits 16 to 31 of a nested parameter's header give its total length in bytes, header
			// included. The value is converted to bits on the next line.
			int tempByteLength = (new UnsignedShort(binary.subList(position + 16, 16))).toShort();
			tempLength = tempByteLength * 8;
			// A zero or negative length would leave position unchanged and loop forever, so the
			// input is rejected.
			if (tempLength <= 0) {
				throw new IllegalArgumentException("invalid Custom parameter length " + tempByteLength);
			}
			customList.add(new Custom(binary.subList(position,tempLength)));
			position = position + tempLength;
			} 

	}	
	/**
	 * sets the specific parameter content from a XML element
	 * @param element XML Element
	 * @throws InvalidLLRPMessageException 
	 */
	@Override
	public void decodeXML(Element element) throws InvalidLLRPMessageException { 
			
		Element temp;
			
		// Lookups use the incoming element's namespace. A missing child leaves that field
		// unchanged rather than failing.
		temp = element.getChild("Result", element.getNamespace()); 
		if (temp != null) { 
			result = new ThingMagicCustomTagOpSpecResultType(temp);
		}
		temp = element.getChild("OpSpecID", element.getNamespace()); 
		if (temp != null) { 
			opSpecID = new UnsignedShort(temp);
		}
		temp = element.getChild("NXPReadbufferByteStream", element.getNamespace()); 
		if (temp != null) { 
			nXPReadbufferByteStream = new UnsignedByteArray(temp);
		}
		// Decoding replaces any earlier customList. An input with no Custom children leaves an
		// empty list, not null.
		customList = new LinkedList<Custom>();
		List<Element> tempList = element.getChildren("Custom",element.getNamespace());
		if (tempList != null && !tempList.isEmpty()) {
			for (Element e : tempList) {
				customList.add(new Custom(e));
				LOGGER.debug("adding Custom to customList ");
			}
		}
		else {
			LOGGER.info("ThingMagicNXPReadbufferOpSpecResult misses non optional parameter of type customList");
		}

	}
	/**
	 * set result
	 * @param ThingMagicCustomTagOpSpecResultType - result 
	*/
	public void setResult(ThingMagicCustomTagOpSpecResultType result) {
		this.result=result;
	}

	/**
	 * set opSpecID
	 * @param UnsignedShort - opSpecID 
	*/
	public void setOpSpecID(UnsignedShort opSpecID) {
		this.opSpecID=opSpecID;
	}

	/**
	 * set nXPReadbufferByteStream
	 * @param UnsignedByteArray - nXPReadbufferByteStream 
	*/
	public void setNXPReadbufferByteStream(UnsignedByteArray nXPReadbufferByteStream) {
		this.nXPReadbufferByteStream=nXPReadbufferByteStream;
	}

	/**
	 * set customList
	 * @param Custom - customList
	*/
	public void setCustomList(List<Custom> customList) {
		this.customList=customList;
	}

	/**
	 * returns result.
	 * @return ThingMagicCustomTagOpSpecResultType - result 
	 */
	public ThingMagicCustomTagOpSpecResultType getResult() {
		return result;
	}
	/**
	 * returns opSpecID.
	 * @return UnsignedShort - opSpecID 
	 */
	public UnsignedShort getOpSpecID() {
		return opSpecID;
	}
	/**
	 * returns nXPReadbufferByteStream.
	 * @return UnsignedByteArray - nXPReadbufferByteStream 
	 */
	public UnsignedByteArray getNXPReadbufferByteStream() {
		return nXPReadbufferByteStream;
	}
	/**
	 * returns customList.
	 * @return List<Custom> - customList
	 */
	public List<Custom> getCustomList() {
		return customList;
	}

	/**
	 * adds a Custom to the list of Custom
 	 */
	public void addToCustomList(Custom custom) {
		// Allows adding after setCustomList(null) has been called.
		if (this.customList == null){
				this.customList = new LinkedList<Custom>();
		}
		customList.add(custom);
	}


	/**
	 * returns XML length of this Parameter.
	 * @return Integer
	 */
	public static Integer length() {
		return 0; 
	}

	/**
	 * returns the name of this Parameter.
	 * @return Name of Parameter
	 */
	@Override
	public String getName() {
		
		
		return ("$parameter.Name"); 
		
		
		
	}

}

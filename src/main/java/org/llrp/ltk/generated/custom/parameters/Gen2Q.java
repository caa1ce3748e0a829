package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.exceptions.MissingParameterException;
import org.llrp.ltk.generated.custom.enumerations.QType;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * Custom parameter carrying the Gen2 Q type and the initial Q value.
 * </p>
 */
public class Gen2Q extends Custom {

	/**
	 * Subtype value that identifies this Custom parameter within the vendor's parameter set.
	 */
	public final static int PARAMETER_SUBTYPE = 14;

	private static final Logger LOGGER = Logger.getLogger(Gen2Q.class);

	/** <b>Encoding:</b> binary */
	protected QType gen2QType;
	
	/** <b>Encoding:</b> binary */
	protected UnsignedByte initQValue;
	
	
	
	/** <b>Encoding:</b> binary */
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * constructor
	 */
	public Gen2Q() {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * constructor for creating object from XML
	 */
	public Gen2Q(final Element element)
	throws InvalidLLRPMessageException {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		this.decodeXML(element);
	}
	
	/**
	 * constructor for creating object from Custom object
	 */
	public Gen2Q(final Custom parameter) {
		super();
		this.decodeBinary(parameter.encodeBinary());
	}
	
	/**
	 * constructor for creating object from binary
	 */
	public Gen2Q(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	/** 
	 * encodes this type in binary.
	 * 
	 * @return the encoded binary
	 */
	public LLRPBitList encodeBinarySpecific() {
		// Layout is vendor identifier, subtype, Q type, initial Q value, then any Custom
		// parameters; decodeBinarySpecific reads the same order.
		LLRPBitList resultBits = new LLRPBitList();
		
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		resultBits.append(vendorIdentifier.encodeBinary());
	
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
	
		if (gen2QType == null) {
			LOGGER.warn(" gen2QType not set");
		}
		// Q type and initial Q value are appended even after the warning, so neither is treated as
		// optional in the binary form.
		resultBits.append(gen2QType.encodeBinary());
	
		if (initQValue == null) {
			LOGGER.warn(" initQValue not set");
		}
		resultBits.append(initQValue.encodeBinary());
	
		if (customList == null) {
			LOGGER.info(" customList not set");
			} 
		
		for (Custom field : customList) {
			resultBits.append(field.encodeBinary());
		}
		
		
		return resultBits;		
	}

	/**
	 * Adds all child elements (contained XML schema complex types/elements) to
	 * this XML element.
	 * 
	 * @param elementName
	 *            the nodes name
	 * @param namespace
	 *            the namespace of this element
	 * @return the built element
	 */
	public Content encodeXML(String elementName, Namespace namespace) {
		
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		
		Element elem = new Element(elementName,thingmagicNamespace);
		
		// Both fields are required in XML: a null value throws instead of writing an incomplete
		// element.
		if (gen2QType == null) {
			LOGGER.warn(" gen2QType not set");
				throw new MissingParameterException(" gen2QType not set");  
			} 
		else {
			elem.addContent(gen2QType.encodeXML("Gen2QType",thingmagicNamespace));
		}
		
		if (initQValue == null) {
			LOGGER.warn(" initQValue not set");
				throw new MissingParameterException(" initQValue not set");  
			} 
		else {
			elem.addContent(initQValue.encodeXML("InitQValue",thingmagicNamespace));
		}
		
		if (customList == null) {
			LOGGER.info("customList not set");
			} 
		
		else for (Custom c : customList) {
			// Removes the package prefix so each Custom entry is named by its class name alone.
			String nodeName = c.getClass().getName();
			nodeName = nodeName.replaceAll(c.getClass().getPackage().getName()+ ".", "");
			elem.addContent(c.encodeXML(nodeName,thingmagicNamespace));
		}
		
		
		return elem;
	}

	/**
	 * decodes this parameter from binary
	 * 
	 * @param binary the binary encoded data
	 */
	protected void decodeBinarySpecific(LLRPBitList binary) {
		// Fixed-width fields come first, starting at bit 64 after the two 32-bit header values; no
		// short or long form check is needed for them.
		int offset = 0;
		int length =  0;
		SignedShort parameterType;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
		gen2QType = new QType(binary.subList(offset, QType.length()));
		offset += QType.length();
		
		// The initial Q value occupies one unsigned byte directly after the Q type.
		initQValue = new UnsignedByte(binary.subList(offset, UnsignedByte.length()));
		offset += UnsignedByte.length();
		
			customList = new LinkedList<Custom>();
			// Remaining bits are read as long-form Custom parameters: type at bit 6 (10 bits),
			// byte length at bit 16 (16 bits).
			while(offset<binary.length()) {
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF;
				length = length *Byte.SIZE;
				// Rejecting zero or overlong lengths keeps the loop from stalling or reading past
				// the end. For example, a 4-byte entry (32 bits) at offset 80 needs at least 112
				// bits in total.
				if (length <= 0 || length > binary.length() - offset) {
					throw new IllegalArgumentException("invalid Custom parameter length " + length + " at offset " + offset);
				}
						Custom c = new Custom(binary.subList(offset,length));
						customList.add(c);
						offset += length;
			}	

	}

	/**
	 * decodes this element from a XML element
	 * 
	 * @param element the XML element
	 * @throws InvalidLLRPMessageException when XML does not represent the correct content
	 */
	public void decodeXML(final Element element)
	throws InvalidLLRPMessageException {
			
		Element temp = null;
		
		// A missing Gen2QType or InitQValue child leaves the field null, which later makes
		// encodeXML throw and encodeBinarySpecific fail.
		temp = element.getChild("Gen2QType", element.getNamespace());
		if (temp != null) {
			gen2QType = new QType(temp);
		}
		
		temp = element.getChild("InitQValue", element.getNamespace());
		if (temp != null) {
			initQValue = new UnsignedByte(temp);
		}
		
		// The list is rebuilt on every decode rather than appended to.
		customList = new LinkedList<Custom>();
		List<Element> list = element.getChildren("Custom", element.getNamespace());
				if ((list == null) || (list.isEmpty())) {
					LOGGER.info("Gen2Q misses non optional parameter of type customList");
				} else {
					for (Element p : list) {
						customList.add(new Custom(p));
						LOGGER.debug("adding Custom to customList ");
					}
				}
		
	}
	
/**
	 * @param gen2QType the gen2QType to set
	 */
	public void setGen2QType(QType gen2QType) {
		this.gen2QType = gen2QType;
	}

	/**
	 * @param initQValue the initQValue to set
	 */
	public void setInitQValue(UnsignedByte initQValue) {
		this.initQValue = initQValue;
	}

	/**
	 * @param customList the customList to set
	 */
	public void setCustomList(List<Custom> customList) {
		this.customList = customList;
	}

	/**
	 * @return the gen2QType
	 */
	public QType getGen2QType() {
		return gen2QType;
	}

	/**
	 * @return the initQValue
	 */
	public UnsignedByte getInitQValue() {
		return initQValue;
	}

	/**
	 * @return the customList
	 */
	public List<Custom> getCustomList() {
		return customList;
	}
	
	/**
	 * adds a custom parameter to the custom list
	 */
	public void addToCustomList(Custom c) {
		// Creates the list lazily because setCustomList may have set it to null.
		if (customList == null) customList = new LinkedList<Custom>();
		customList.add(c);
	}
	
	/**
	 * computes the length of this parameter
	 * 
	 * @return 0
	 */
	public static Integer length() {
		return 0;
	}

	/**
	 * getter.
	 * 
	 * @return the name
	 */
	public String getName() {
		return "$parameter.Name";
	}

}

package org.llrp.ltk.generated.custom.parameters;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * <p>
 * Container for the ThingMagic Gen2 custom parameters.
 * </p>
 */
public class Gen2CustomParameters extends Custom {

	/**
	 * Subtype value written after the vendor identifier so a decoder can tell this Custom
	 * parameter apart from the vendor's other ones.
	 */
	public final static int PARAMETER_SUBTYPE = 7;

	private static final Logger LOGGER = Logger.getLogger(Gen2CustomParameters.class);

	/** <b>Encoding:</b> binary */
	private Gen2Q gen2Q;
	
	
	
	/** <b>Encoding:</b> binary */
	private ThingMagicTargetStrategy thingMagicTargetStrategy;
	
	
	
	/** <b>Encoding:</b> binary */
	private Gen2T4Param gen2T4Param;
	
	
	
	/** <b>Encoding:</b> binary */
	private InitQ initQ;
	
	
	
	/** <b>Encoding:</b> binary */
	private sendSelect sendSelectParameter;
	
	/** <b>Encoding:</b> binary */
	private List<Custom> customList = new LinkedList<Custom>();

	/**
	 * constructor
	 */
	public Gen2CustomParameters() {
		// Vendor identifier and subtype are fixed here; the two binary-based constructors instead
		// read both from the first 64 bits.
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
	}
	
	/**
	 * constructor for creating object from XML
	 */
	public Gen2CustomParameters(final Element element)
	throws InvalidLLRPMessageException {
		super();
		this.vendorIdentifier = new UnsignedInteger(26554);
		this.parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
		this.decodeXML(element);
	}
	
	/**
	 * constructor for creating object from Custom object
	 */
	public Gen2CustomParameters(final Custom parameter) {
		// Round-trips through binary so every field, including vendor identifier and subtype, is
		// taken from the encoded form of the given parameter.
		super();
		this.decodeBinary(parameter.encodeBinary());
	}
	
	/**
	 * constructor for creating object from binary
	 */
	public Gen2CustomParameters(final LLRPBitList binary) {
		super();
		this.decodeBinary(binary);
	}

	/** 
	 * encodes this type in binary.
	 * 
	 * @return the encoded binary
	 */
	public LLRPBitList encodeBinarySpecific() {
		// Output order is vendor identifier, subtype, the five optional sub-parameters in
		// declaration order, then the Custom list. The decoder looks for each optional parameter
		// once, in this same order, so reordering these appends would stop later ones from being
		// recognised.
		LLRPBitList resultBits = new LLRPBitList();
		
		if (vendorIdentifier == null) {
			LOGGER.warn(" vendorIdentifier not set");
		}
		// Both header fields are appended even after the warning, so a null value here is not
		// skipped.
		resultBits.append(vendorIdentifier.encodeBinary());
	
		if (parameterSubtype == null) {
			LOGGER.warn(" parameterSubtype not set");
		}
		resultBits.append(parameterSubtype.encodeBinary());
	
		if (gen2Q != null) {
			LOGGER.info(" gen2Q not set");
			resultBits.append(gen2Q.encodeBinary());
		}
	
		if (thingMagicTargetStrategy != null) {
			LOGGER.info(" thingMagicTargetStrategy not set");
			resultBits.append(thingMagicTargetStrategy.encodeBinary());
		}
	
		if (gen2T4Param != null) {
			LOGGER.info(" gen2T4Param not set");
			resultBits.append(gen2T4Param.encodeBinary());
		}
	
		if (initQ != null) {
			LOGGER.info(" initQ not set");
			resultBits.append(initQ.encodeBinary());
		}
	
		if (sendSelectParameter != null) {
			LOGGER.info(" sendSelect not set");
			resultBits.append(sendSelectParameter.encodeBinary());
		}
	
		// A null list is logged and skipped; a null or empty list adds nothing.
		if (customList == null) {
			LOGGER.info(" customList not set");
			} 
		
		else for (Custom field : customList) {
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
		
		// Every child is written under this fixed prefixed namespace, whatever namespace the
		// caller passes in.
		Namespace thingmagicNamespace = Namespace.getNamespace("thingmagic", "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");
		
		Element elem = new Element(elementName,thingmagicNamespace);
		
		if (gen2Q == null) {
			LOGGER.info("gen2Q not set");
			} 
		else {
			// The child element name is the sub-parameter's simple class name, which is the name
			// decodeXML looks up.
			elem.addContent(gen2Q.encodeXML(gen2Q.getClass().getSimpleName(),thingmagicNamespace));
		}
		
		if (thingMagicTargetStrategy == null) {
			LOGGER.info("thingMagicTargetStrategy not set");
			} 
		else {
			elem.addContent(thingMagicTargetStrategy.encodeXML(thingMagicTargetStrategy.getClass().getSimpleName(),thingmagicNamespace));
		}
		
		if (gen2T4Param == null) {
			LOGGER.info("gen2T4Param not set");
			} 
		else {
			elem.addContent(gen2T4Param.encodeXML(gen2T4Param.getClass().getSimpleName(),thingmagicNamespace));
		}
		
		if (initQ == null) {
			LOGGER.info("initQ not set");
			} 
		else {
			elem.addContent(initQ.encodeXML(initQ.getClass().getSimpleName(),thingmagicNamespace));
		}
		
		if (sendSelectParameter == null) {
			LOGGER.info("sendSelect not set");
			} 
		else {
			elem.addContent(sendSelectParameter.encodeXML(sendSelectParameter.getClass().getSimpleName(),thingmagicNamespace));
		}
		
		if (customList == null) {
			LOGGER.info("customList not set");
			} 
		
		else for (Custom c : customList) {
			// Strips the package prefix so the element is named by the class name alone, for
			// example "Custom" for the base Custom class.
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
		// Offsets and lengths are in bits. The header is two 32-bit unsigned integers, so
		// sub-parameters start at bit 64.
		int offset = 0;
		int length =  0;
		SignedShort parameterType;
		
		vendorIdentifier = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
		parameterSubtype = new UnsignedInteger(binary.subList(offset, UnsignedInteger.length()));
		offset += UnsignedInteger.length();
		
		// Each optional slot is tried only once and only while bits remain; a parameter of another
		// type is left in place for the next slot or the Custom loop.
		if (offset < binary.length()) {
			// The first bit set marks the short (TV) form with a 7-bit type; otherwise it is the
			// long (TLV) form with 6 reserved bits, a 10-bit type and a 16-bit byte length.
			if (binary.get(offset)) {
				// short representation
				parameterType = new SignedShort(binary.subList(offset + 1, 7));
			} else {
				// long representation, ignore 6 reserved bits
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 6 + 10, Integer.valueOf(UnsignedShort.length()))).toShort();
				// The wire length counts bytes; multiplying by 8 gives bits, for example a length
				// field of 12 gives 96 bits.
				length = length *Byte.SIZE;
			}
			// short-form parameters take their fixed length
			if (parameterType.equals(Gen2Q.TYPENUM)) {
				// A short-form parameter carries no length field, so its fixed class length is
				// used instead of the value from a previous slot.
				if (binary.get(offset)) length = Gen2Q.length();
				gen2Q = new Gen2Q(binary.subList(offset,length));
				offset += length;
			} else {
				LOGGER.info("parameter " + gen2Q + " not set");
			}
		}
		
		if (offset < binary.length()) {
			if (binary.get(offset)) {
				// short representation
				parameterType = new SignedShort(binary.subList(offset + 1, 7));
			} else {
				// long representation, ignore 6 reserved bits
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 6 + 10, Integer.valueOf(UnsignedShort.length()))).toShort();
				length = length *Byte.SIZE;
			}
			// short-form parameters take their fixed length
			if (parameterType.equals(ThingMagicTargetStrategy.TYPENUM)) {
				if (binary.get(offset)) length = ThingMagicTargetStrategy.length();
				thingMagicTargetStrategy = new ThingMagicTargetStrategy(binary.subList(offset,length));
				offset += length;
			} else {
				LOGGER.info("parameter " + thingMagicTargetStrategy + " not set");
			}
		}
		
		if (offset < binary.length()) {
			if (binary.get(offset)) {
				// short representation
				parameterType = new SignedShort(binary.subList(offset + 1, 7));
			} else {
				// long representation, ignore 6 reserved bits
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 6 + 10, Integer.valueOf(UnsignedShort.length()))).toShort();
				length = length *Byte.SIZE;
			}
			// short-form parameters take their fixed length
			if (parameterType.equals(Gen2T4Param.TYPENUM)) {
				if (binary.get(offset)) length = Gen2T4Param.length();
				gen2T4Param = new Gen2T4Param(binary.subList(offset,length));
				offset += length;
			} else {
				LOGGER.info("parameter " + gen2T4Param + " not set");
			}
		}
		
		if (offset < binary.length()) {
			if (binary.get(offset)) {
				// short representation
				parameterType = new SignedShort(binary.subList(offset + 1, 7));
			} else {
				// long representation, ignore 6 reserved bits
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 6 + 10, Integer.valueOf(UnsignedShort.length()))).toShort();
				length = length *Byte.SIZE;
			}
			// short-form parameters take their fixed length
			if (parameterType.equals(InitQ.TYPENUM)) {
				if (binary.get(offset)) length = InitQ.length();
				initQ = new InitQ(binary.subList(offset,length));
				offset += length;
			} else {
				LOGGER.info("parameter " + initQ + " not set");
			}
		}
		
		if (offset < binary.length()) {
			if (binary.get(offset)) {
				// short representation
				parameterType = new SignedShort(binary.subList(offset + 1, 7));
			} else {
				// long representation, ignore 6 reserved bits
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				length = new UnsignedShort(binary.subList(offset + 6 + 10, Integer.valueOf(UnsignedShort.length()))).toShort();
				length = length *Byte.SIZE;
			}
			// short-form parameters take their fixed length
			if (parameterType.equals(sendSelect.TYPENUM)) {
				if (binary.get(offset)) length = sendSelect.length();
				sendSelectParameter = new sendSelect(binary.subList(offset,length));
				offset += length;
			} else {
				LOGGER.info("parameter " + sendSelectParameter + " not set");
			}
		}
		
			// Everything after the known slots is read as generic Custom parameters, always
			// assuming the long form.
			customList = new LinkedList<Custom>();
			while(offset<binary.length()) {
				parameterType = new SignedShort(binary.subList(offset + 6, 10));
				// Masking with 0xFFFF keeps lengths of 32768 bytes or more positive instead of
				// sign-extended.
				length = new UnsignedShort(binary.subList(offset + 16, 16)).toShort() & 0xFFFF;
				length = length *Byte.SIZE;
				// A zero length would never advance the offset and loop forever; a length past the
				// end cannot be sliced. For example, at offset 64 in a 100-bit list, a 6-byte
				// entry (48 bits) exceeds the 36 bits left and is rejected.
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
			
		// Children are looked up in the incoming element's own namespace; a missing child leaves
		// that field as it was, null on a fresh object.
		Element temp = null;
		
		temp = element.getChild("Gen2Q", element.getNamespace());
		if (temp != null) {
			gen2Q = new Gen2Q(temp);
			LOGGER.info("setting parameter gen2Q for parameter Gen2CustomParameters");
		} else {
			LOGGER.info("Gen2CustomParameters misses non optional parameter of type gen2Q");
		}
		
		temp = element.getChild("ThingMagicTargetStrategy", element.getNamespace());
		if (temp != null) {
			thingMagicTargetStrategy = new ThingMagicTargetStrategy(temp);
			LOGGER.info("setting parameter thingMagicTargetStrategy for parameter Gen2CustomParameters");
		} else {
			LOGGER.info("Gen2CustomParameters misses non optional parameter of type thingMagicTargetStrategy");
		}
		
		temp = element.getChild("Gen2T4Param", element.getNamespace());
		if (temp != null) {
			gen2T4Param = new Gen2T4Param(temp);
			LOGGER.info("setting parameter gen2T4Param for parameter Gen2CustomParameters");
		} else {
			LOGGER.info("Gen2CustomParameters misses non optional parameter of type gen2T4Param");
		}
		
		temp = element.getChild("InitQ", element.getNamespace());
		if (temp != null) {
			initQ = new InitQ(temp);
			LOGGER.info("setting parameter initQ for parameter Gen2CustomParameters");
		} else {
			LOGGER.info("Gen2CustomParameters misses non optional parameter of type initQ");
		}
		
		temp = element.getChild("sendSelect", element.getNamespace());
		if (temp != null) {
			sendSelectParameter = new sendSelect(temp);
			LOGGER.info("setting parameter sendSelect for parameter Gen2CustomParameters");
		} else {
			LOGGER.info("Gen2CustomParameters misses non optional parameter of type sendSelect");
		}

		// The list is always replaced, so Custom children from an earlier decode do not
		// accumulate.
		customList = new LinkedList<Custom>();
		List<Element> list = element.getChildren("Custom", element.getNamespace());
				if ((list == null) || (list.isEmpty())) {
					LOGGER.info("Gen2CustomParameters misses non optional parameter of type customList");
				} else {
					for (Element p : list) {
						customList.add(new Custom(p));
						LOGGER.debug("adding Custom to customList ");
					}
				}
		
	}
	
/**
	 * @param gen2Q the gen2Q to set
	 */
	public void setGen2Q(Gen2Q gen2Q) {
		this.gen2Q = gen2Q;
	}

	/**
	 * @param thingMagicTargetStrategy the thingMagicTargetStrategy to set
	 */
	public void setThingMagicTargetStrategy(
			ThingMagicTargetStrategy thingMagicTargetStrategy) {
		this.thingMagicTargetStrategy = thingMagicTargetStrategy;
	}

	/**
	 * @param gen2T4Param the gen2T4Param to set
	 */
	public void setGen2T4Param(Gen2T4Param gen2T4Param) {
		this.gen2T4Param = gen2T4Param;
	}

	/**
	 * @param initQ the initQ to set
	 */
	public void setInitQ(InitQ initQ) {
		this.initQ = initQ;
	}

	/**
	 * @param sendSelect the sendSelect to set
	 */
	public void setSendSelect(sendSelect sendSelect) {
		this.sendSelectParameter = sendSelect;
	}

	/**
	 * @param customList the customList to set
	 */
	public void setCustomList(List<Custom> customList) {
		// A null list is accepted; addToCustomList creates a new one when needed.
		this.customList = customList;
	}

	/**
	 * @return the gen2Q
	 */
	public Gen2Q getGen2Q() {
		return gen2Q;
	}

	/**
	 * @return the thingMagicTargetStrategy
	 */
	public ThingMagicTargetStrategy getThingMagicTargetStrategy() {
		return thingMagicTargetStrategy;
	}

	/**
	 * @return the gen2T4Param
	 */
	public Gen2T4Param getGen2T4Param() {
		return gen2T4Param;
	}

	/**
	 * @return the initQ
	 */
	public InitQ getInitQ() {
		return initQ;
	}

	/**
	 * @return the sendSelect
	 */
	public sendSelect getSendSelect() {
		return sendSelectParameter;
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

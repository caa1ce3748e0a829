/*
 * Models the vendor custom LLRP parameter that reports the outcome of a block read lock op spec: a
 * result code, the opSpecID it answers and any trailing custom parameters. It follows the same
 * pattern as the request parameter above: the no-arg and XML constructors fix vendor identifier
 * and subtype, while the Custom and bit-list constructors take everything from encoded bits.
 * Binary encode and decode share the order vendor identifier, subtype, result, opSpecID, then
 * customs, and XML uses the same result-then-opSpecID order. encodeXML throws
 * MissingParameterException if result or opSpecID is null.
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
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * contains the result of a Higgs3 Block Read Lock Op Spec
 */
public class ThingMagicHiggs3BlockReadLockOpSpecResult extends Custom
                                                 implements AccessCommandOpSpecResult {

  /** Subtype of this custom parameter. */
  public static final int PARAMETER_SUBTYPE = 32;

  private static final Logger LOGGER =
      Logger.getLogger(ThingMagicHiggs3BlockReadLockOpSpecResult.class);
  /**
   * Links this result to the op spec it answers; written after result in both binary and XML.
   */
  protected UnsignedShort opSpecID;
  /**
   * The outcome code comes first after vendor identifier and subtype in binary, so its fixed
   * length decides where opSpecID starts.
   */
  protected ThingMagicCustomTagOpSpecResultType result;

  /**
   * Trailing custom parameters in encoding order; the no-arg and XML constructors set it to an
   * empty list, and both decode methods replace it with a fresh one.
   */
  private java.util.List<Custom> customList;


  /** Default constructor. */
  public ThingMagicHiggs3BlockReadLockOpSpecResult() {
    super();
    customList = new LinkedList<Custom>();
    // Fixed identifiers let a newly built result encode as this parameter type without further
    // setup.
    vendorIdentifier = new UnsignedInteger(0x67ba);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
  }

  /**
   * Constructor that calls decodeXML.
   *
   * @param element
   *          to decode
   * @throws InvalidLLRPMessageException
   *           decoding failed because of missing parameters
   */
  public ThingMagicHiggs3BlockReadLockOpSpecResult(Element element)
      throws InvalidLLRPMessageException {
    super();
    customList = new LinkedList<Custom>();
    vendorIdentifier = new UnsignedInteger(0x67ba);
    parameterSubtype = new UnsignedInteger(PARAMETER_SUBTYPE);
    // Runs after the identifiers are set; Result or OpSpecID elements that are absent leave their
    // fields null.
    decodeXML(element);
  }

  /**
   * Constructor that calls decodeBinary with ThingMagicHiggs3BlockReadLockOpSpecResult as
   * input parameter.
   *
   * @param custom
   *          to decode
   */
  public ThingMagicHiggs3BlockReadLockOpSpecResult(Custom custom) {
    super();
    // Round-trips the generic parameter through its binary form instead of setting the default
    // vendor identifier and subtype here.
    decodeBinary(custom.encodeBinary());
  }


  /**
   * Constructor that calls decodeBinary with bits.
   *
   * @param bits
   *          bits as LLRPBitList, this section is decoded into the class
   */
  public ThingMagicHiggs3BlockReadLockOpSpecResult(LLRPBitList bits) {
    super();
    decodeBinary(bits);

  }

  @Override
  public LLRPBitList encodeBinarySpecific() {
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
    // Unlike the request parameter, result precedes opSpecID; decodeBinarySpecific reads them back
    // in this same order.
    resultBits.append(result.encodeBinary());
    if (opSpecID == null) {
      LOGGER.warn(" opSpecID not set");
    }
    resultBits.append(opSpecID.encodeBinary());

    if (customList == null) {
      LOGGER.info(" customList not set");
    }
    // Customs follow opSpecID, each appended whole with its own header.
    for (Custom field : customList) {
      resultBits.append(field.encodeBinary());
    }

    return resultBits;
  }


  @Override
  public Content encodeXML(String name, Namespace ns) {

    Namespace thingMagicNS =
        Namespace.getNamespace("thingmagic",
            "http://www.thingmagic.com/ltk/schema/extension/xml/1.0/");

    Element element = new Element(name, thingMagicNS);

    // Required fields are checked in output order; the first null one aborts with
    // MissingParameterException before the element is returned.
    if (result == null) {
      LOGGER.warn(" result not set");
      throw new MissingParameterException(
          " result not set");
    }
    element.addContent(result.encodeXML("Result",
        thingMagicNS));

    if (opSpecID == null) {
      LOGGER.warn(" opSpecID not set");
      throw new MissingParameterException(
          " opSpecID not set");
    }
    element.addContent(opSpecID.encodeXML("OpSpecID",
        thingMagicNS));

    if (customList == null) {
      LOGGER.info("customList not set");
    } else {
      // Child element names come from the class name minus its package, so a plain Custom becomes
      // Custom.
      for (Custom field : customList) {
        element.addContent(field.encodeXML(
            field.getClass().getName()
                .replaceAll(field.getClass().getPackage().getName() + ".", ""),
            thingMagicNS));
      }
    }

    return element;

  }

  @Override
  protected void decodeBinarySpecific(LLRPBitList binary) {
    // Bit offset into binary, advanced by each fixed field's length in encoding order.
    int position = 0;
    vendorIdentifier =
        new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
    position += UnsignedInteger.length();

    parameterSubtype =
        new UnsignedInteger(binary.subList(position, UnsignedInteger.length()));
    position += UnsignedInteger.length();

    result = new ThingMagicCustomTagOpSpecResultType(binary.subList(position,
        ThingMagicCustomTagOpSpecResultType.length()));
    position += ThingMagicCustomTagOpSpecResultType.length();

    opSpecID = new UnsignedShort(binary.subList(position,
        UnsignedShort.length()));
    position += UnsignedShort.length();

    customList = new LinkedList<Custom>();
    // Whatever follows opSpecID is read as a run of custom parameters, each sized by its own
    // header.
    while (position < binary.length()) {
      SignedShort tempType =
          new SignedShort(binary.subList(position + 6, 10));
      // The parameter length in bytes sits at bit offset 16 of the
      // TLV header
      int tempByteLength = (new UnsignedShort(binary.subList(position + 16,
          16))).toShort();
      // The header gives bytes, so it is scaled to bits: a header value of 8 yields 64 bits, and
      // position moves on by 64.
      int tempLength = tempByteLength * 8;
      // A zero length would leave position unchanged and the loop endless, so it is rejected.
      if (tempLength <= 0) {
        throw new IllegalArgumentException(
            "invalid parameter length " + tempByteLength + " at position "
                + position);
      }
      // The sub-list begins at the parameter's header so Custom decodes a complete parameter.
      Custom tempClass = new Custom(binary.subList(position, tempLength));
      customList.add(tempClass);
      position += tempLength;
    }

  }

  @Override
  public void decodeXML(Element element) throws InvalidLLRPMessageException {

    Element temp = null;

    // Lookups use the element's own namespace; a missing child keeps the field's current value.
    temp = element.getChild("Result", element.getNamespace());
    if (temp != null) {

      result = new ThingMagicCustomTagOpSpecResultType(temp);

    }

    temp = element.getChild("OpSpecID", element.getNamespace());
    if (temp != null) {

      opSpecID = new UnsignedShort(temp);

    }

    // Replacing the list drops customs added earlier; with no Custom children it stays empty and
    // only an info line is logged.
    customList = new LinkedList<Custom>();
    @SuppressWarnings("unchecked")
    java.util.List<Element> tempList =
        (java.util.List<Element>) element.getChildren("Custom",
            element.getNamespace());
    if ((tempList != null) && !tempList.isEmpty()) {
      for (Element e : tempList) {
        customList.add(new Custom(e));
        LOGGER.debug("adding Custom to customList ");
      }
    } else {

      LOGGER
          .info("ThingMagicHiggs3BlockReadLockOpSpecResult "
                + "misses non optional parameter of type customList");

    }

  }

  /**
   * @param result
   *          the ThingMagicCustomTagOpSpecResultType to set
   */
  public void setResult(ThingMagicCustomTagOpSpecResultType result) {
    this.result = result;
  }

  /**
   * @param opSpecID
   *          the UnsignedShort to set
   */
  public void setOpSpecID(UnsignedShort opSpecID) {
    this.opSpecID = opSpecID;
  }

  /**
   * @param customList
   *          the List<Custom> to set
   */
  public void setCustomList(List<Custom> customList) {
    // Keeps the caller's list itself, so later changes to it show up in encoding.
    this.customList = customList;
  }

  /**
   * Get result.
   *
   * @return value
   */
  public ThingMagicCustomTagOpSpecResultType getResult() {
    return result;
  }

  /**
   * Get opSpecID.
   *
   * @return value
   */
  public UnsignedShort getOpSpecID() {
    return opSpecID;
  }

  /**
   * Get customList.
   *
   * @return value
   */
  public List<Custom> getCustomList() {
    return customList;
  }

  /**
   * add to List<Custom>.
   *
   * @param customList
   *          the custom object to add to the List
   */
  public void addToCustomList(Custom customList) {
    // Creates the list lazily in case setCustomList was given null; additions keep their order,
    // which is their encoding order.
    if (this.customList == null) {
      this.customList = new LinkedList<Custom>();
    }
    this.customList.add(customList);
  }


  /**
   * Encoding length is not static.
   *
   * @return Integer value
   */
  public static Integer length() {
    return 0;
  }

  @Override
  public String getName() {
    return "$parameter.Name";
  }

}

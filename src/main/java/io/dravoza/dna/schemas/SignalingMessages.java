/*
 * Defines three protobuf-lite message types for a signaling exchange: ConnectionMessage can carry
 * one Sdp, and an Sdp holds an ordered list of IceCandidate entries. Each type keeps a static,
 * immutable DEFAULT_INSTANCE, and its setters are private, so outside code changes values only
 * through the nested Builder, which calls copyOnWrite before delegating to those setters. writeTo
 * and getSerializedSize skip any field still at its default, and they must agree field by field so
 * that the cached size matches the bytes written. Parsing enters through the static parseFrom
 * overloads, which run the MERGE_FROM_STREAM loop in each type's dynamicMethod. That loop reads
 * tagged fields into a fresh instance and falls through to return DEFAULT_INSTANCE.
 */
package io.dravoza.dna.schemas;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

/**
 * Holder for the nested message types and their OrBuilder interfaces; it keeps no state of its
 * own.
 */
public final class SignalingMessages {
  /**
   * The private constructor keeps the holder from being instantiated; only its static members are
   * meant to be used.
   */
  private SignalingMessages() {}
  /**
   * The body is empty, so calling this leaves the given registry exactly as it was.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Read-only accessors shared by IceCandidate and IceCandidate.Builder, so code that only
   * inspects fields can accept either one without forcing a build.
   */
  public interface IceCandidateOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * getCodeValue returns the stored number as is, while getCode maps it to a constant; a number
     * with no constant still comes back unchanged from getCodeValue.
     */
    int getCodeValue();
    io.dravoza.dna.schemas.SignalingMessages.IceCandidate.IceCode getCode();

    com.google.protobuf.ByteString getGlobalAddress();

    com.google.protobuf.ByteString getLocalAddress();
  }
  /**
   * Message with an enum code (field 1) and two byte-string addresses (fields 2 and 3); instances
   * come from the builder, the parser or DEFAULT_INSTANCE.
   */
  public static final class IceCandidate extends
      com.google.protobuf.GeneratedMessageLite<
          IceCandidate, IceCandidate.Builder> implements
      IceCandidateOrBuilder {
    /**
     * Byte fields start as ByteString.EMPTY so getters never return null; code_ keeps its int
     * default of 0, which is HOST.
     */
    private IceCandidate() {
      globalAddress_ = com.google.protobuf.ByteString.EMPTY;
      localAddress_ = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * On the wire this field uses tag 8, that is field number 1 shifted left by three bits with
     * varint wire type 0; MERGE_FROM_STREAM matches on that tag.
     */
    public static final int CODE_FIELD_NUMBER = 1;
    private int code_;
    @java.lang.Override
    public int getCodeValue() {
      return code_;
    }
    @java.lang.Override
    public IceCode getCode() {
      // forNumber returns null for any number other than 0 or 1. For example, a parsed code_ of 7
      // makes getCode return UNRECOGNIZED while code_ keeps 7, so writeTo still emits 7.
      IceCode result = IceCode.forNumber(code_);
      return result == null ? IceCode.UNRECOGNIZED : result;
    }
    /**
     * Stores any int without checking it against IceCode, which lets numbers without a constant be
     * set and written back out unchanged.
     */
    private void setCodeValue(int value) {
        code_ = value;
    }
    private void setCode(IceCode value) {
      Objects.requireNonNull(value);
      // UNRECOGNIZED.getNumber() returns -1 here, so passing UNRECOGNIZED stores -1 in code_
      // rather than throwing.
      code_ = value.getNumber();
    }
    private void clearCode() {
      // Resetting to 0 makes the code equal HOST, which writeTo then omits from the output.
      code_ = 0;
    }

    /**
     * Tag 18 on the wire: field 2 shifted left by three, plus wire type 2 for length-delimited
     * bytes.
     */
    public static final int GLOBALADDRESS_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString globalAddress_;
    @java.lang.Override
    public com.google.protobuf.ByteString getGlobalAddress() {
      return globalAddress_;
    }
    /**
     * ByteString is immutable, so the value is kept by reference; a null value fails in
     * requireNonNull before the field changes.
     */
    private void setGlobalAddress(com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      globalAddress_ = value;
    }
    private void clearGlobalAddress() {
      // Uses the default instance's value, which the constructor set to ByteString.EMPTY, so a
      // cleared address is skipped by writeTo.
      globalAddress_ = getDefaultInstance().getGlobalAddress();
    }

    /**
     * Tag 26 on the wire: field 3 shifted left by three, plus length-delimited wire type 2.
     */
    public static final int LOCALADDRESS_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString localAddress_;
    @java.lang.Override
    public com.google.protobuf.ByteString getLocalAddress() {
      return localAddress_;
    }
    private void setLocalAddress(com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      localAddress_ = value;
    }
    private void clearLocalAddress() {
      localAddress_ = getDefaultInstance().getLocalAddress();
    }

    /**
     * Fields are written in ascending field-number order, and each is skipped while it holds its
     * default, so an all-default candidate writes zero bytes.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // HOST has number 0, the value the parser leaves in code_ when field 1 is absent, so
      // omitting it still round-trips to HOST.
      if (code_ != IceCode.HOST.getNumber()) {
        output.writeEnum(1, code_);
      }
      // An empty address is left out entirely; the reader's constructor default of EMPTY restores
      // the same value.
      if (!globalAddress_.isEmpty()) {
        output.writeBytes(2, globalAddress_);
      }
      if (!localAddress_.isEmpty()) {
        output.writeBytes(3, localAddress_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until the first computation; later calls return the cached
      // number, so the result stays correct only while the fields are not changed after it is
      // first computed.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each condition mirrors one in writeTo. Example: code SRFLX (1), a 4-byte global address
      // and an empty local address give 2 bytes for field 1 (tag plus value) and 6 for field 2
      // (tag, length 4, data), 8 in all.
      if (code_ != IceCode.HOST.getNumber()) {
        size += CodedOutputStream.computeEnumSize(1, code_);
      }
      if (!globalAddress_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(2, globalAddress_);
      }
      if (!localAddress_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(3, localAddress_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses into a new instance built from DEFAULT_INSTANCE; malformed input surfaces as
     * InvalidProtocolBufferException.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

    /**
     * Same parse over a raw byte array; the extension-registry overloads below accept a registry,
     * though these messages declare no extension fields.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }


    /**
     * InputStream overloads read to the end of the stream and may throw a plain IOException from
     * the stream as well as parse errors.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Expects a varint length prefix before the message bytes, so several candidates can be read
     * back one after another from one stream.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

    /**
     * Reads from a CodedInputStream the caller already holds, starting at its current position.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }


    /**
     * Starts from the all-default prototype, so unset fields in the built message keep the
     * defaults described in the constructor.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Copies every non-default field of prototype into a fresh builder; later setter calls change
     * only the builder's copy, not prototype.
     */
    public static Builder newBuilder(io.dravoza.dna.schemas.SignalingMessages.IceCandidate prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Mutable front end for IceCandidate; every setter calls copyOnWrite and then the message's
     * private setter on the builder's working instance, and returns this for chaining.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.SignalingMessages.IceCandidate, Builder>
        implements
        io.dravoza.dna.schemas.SignalingMessages.IceCandidateOrBuilder {
      /**
       * Passing DEFAULT_INSTANCE tells the base builder which type to create and which default
       * values to start from.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public int getCodeValue() {
        // Getters read the working instance directly and do not copy, so reading is cheap and
        // never detaches the builder from a built message.
        return instance.getCodeValue();
      }
      public Builder setCodeValue(int value) {
        // copyOnWrite runs first so that a message already returned by build() is not altered by
        // this change.
        copyOnWrite();
        instance.setCodeValue(value);
        return this;
      }
      @java.lang.Override
      public IceCode getCode() {
        return instance.getCode();
      }
      public Builder setCode(IceCode value) {
        copyOnWrite();
        instance.setCode(value);
        return this;
      }
      public Builder clearCode() {
        copyOnWrite();
        instance.clearCode();
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.ByteString getGlobalAddress() {
        return instance.getGlobalAddress();
      }
      public Builder setGlobalAddress(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setGlobalAddress(value);
        return this;
      }
      public Builder clearGlobalAddress() {
        copyOnWrite();
        instance.clearGlobalAddress();
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.ByteString getLocalAddress() {
        return instance.getLocalAddress();
      }
      public Builder setLocalAddress(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setLocalAddress(value);
        return this;
      }
      public Builder clearLocalAddress() {
        copyOnWrite();
        instance.clearLocalAddress();
        return this;
      }
    }
    // Lite runtime hook: instance creation, field merging, stream parsing and parser access.
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Gives the runtime a blank instance with constructor defaults; builders and the parser
          // fill it in.
          return new io.dravoza.dna.schemas.SignalingMessages.IceCandidate();
        }
        case IS_INITIALIZED: {
          // IceCandidate has no required fields, so the answer is a non-null value, which the
          // runtime reads as initialized.
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // All three fields are already immutable values (an int and two ByteStrings), so there
          // is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // One pass serves whichever visitor is supplied. With the merge visitor a field from
          // other replaces this one only when other's value is non-default; for example this code
          // 1 merged with other code 0 keeps 1.
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.SignalingMessages.IceCandidate other =
              (io.dravoza.dna.schemas.SignalingMessages.IceCandidate) arg1;
          code_ = visitor.visitInt(code_ != 0, code_,
              other.code_ != 0, other.code_);
          globalAddress_ = visitor.visitByteString(globalAddress_ != ByteString.EMPTY, globalAddress_,
              other.globalAddress_ != ByteString.EMPTY, other.globalAddress_);
          localAddress_ = visitor.visitByteString(localAddress_ != ByteString.EMPTY, localAddress_,
              other.localAddress_ != ByteString.EMPTY, other.localAddress_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          // Reads tag after tag until readTag returns 0 at end of input; a field that appears
          // twice keeps the last value read.
          CodedInputStream input = (CodedInputStream) arg0;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 as a varint; readEnum returns the raw number, so unknown codes
                // are kept rather than rejected.
                case 8: {
                  code_ = input.readEnum();
                  break;
                }
                // Tags 18 and 26 are fields 2 and 3 as length-delimited bytes.
                case 18: {
                  globalAddress_ = input.readBytes();
                  break;
                }
                case 26: {
                  localAddress_ = input.readBytes();
                  break;
                }
                default: {
                  // Unknown fields are skipped and not stored, so they are lost on
                  // re-serialization; skipField returns false on an end-group tag, which ends the
                  // loop.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // dynamicMethod cannot throw checked exceptions, so the parse error is wrapped;
            // setUnfinishedMessage attaches the partly filled instance for callers that want the
            // fields read so far.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Any other I/O failure is turned into an InvalidProtocolBufferException carrying the
            // original message text before being wrapped in the same way.
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // After a successful merge, control falls into this case and returns DEFAULT_INSTANCE;
          // the parsed data lives in this instance's fields, not in the returned object.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: the volatile PARSER is read once without a lock, and the class
          // lock is taken only while it is still null, so at most one parser is created and
          // published.
          com.google.protobuf.Parser<io.dravoza.dna.schemas.SignalingMessages.IceCandidate> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.SignalingMessages.IceCandidate.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<io.dravoza.dna.schemas.SignalingMessages.IceCandidate>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      default:
        // Any other request kind is not handled by this message and fails at once.
        throw new UnsupportedOperationException();
      }
    }


    /**
     * Shared, immutable all-default instance used as the builder prototype, the parser template
     * and the source of cleared field values.
     */
    private static final io.dravoza.dna.schemas.SignalingMessages.IceCandidate DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new IceCandidate();
      // Frozen before any use, so sharing it across threads and builders cannot leak changes.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.SignalingMessages.IceCandidate getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * volatile so that a parser published inside the synchronized block is fully visible to
     * threads that read it without the lock.
     */
    private static volatile com.google.protobuf.Parser<IceCandidate> PARSER;

    public static com.google.protobuf.Parser<IceCandidate> parser() {
      // getParserForType goes through dynamicMethod's GET_PARSER case, creating the shared parser
      // on first use.
      return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Numbers 0 and 1 appear on the wire; UNRECOGNIZED (-1) is only what getCode reports for a
     * number with no constant.
     */
    public enum IceCode
        implements com.google.protobuf.Internal.EnumLite {
      HOST(0),
      SRFLX(1),
      UNRECOGNIZED(-1),
      ;

      public static final int HOST_VALUE = 0;
      public static final int SRFLX_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static IceCode valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null, not UNRECOGNIZED, for numbers other than 0 and 1; callers such as getCode do
       * that mapping themselves.
       */
      public static IceCode forNumber(int value) {
        switch (value) {
          case 0: return HOST;
          case 1: return SRFLX;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<IceCode>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup table for the runtime that simply delegates to forNumber, so the two always agree.
       */
      private static final com.google.protobuf.Internal.EnumLiteMap<
          IceCode> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<IceCode>() {
              public IceCode findValueByNumber(int number) {
                return IceCode.forNumber(number);
              }
            };


      private final int value;

      private IceCode(int value) {
        this.value = value;
      }
    }
  }

  /**
   * Read-only view shared by Sdp and Sdp.Builder; string fields also have byte forms that return
   * their UTF-8 encoding.
   */
  public interface SdpOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getIceUfrag();
    com.google.protobuf.ByteString
        getIceUfragBytes();

    java.lang.String getIcePwd();
    com.google.protobuf.ByteString
        getIcePwdBytes();

    com.google.protobuf.ByteString getDtlsFingerprint();

    /**
     * The candidate list keeps wire order and allows duplicates; the count and the index getter
     * read the same list.
     */
    java.util.List<IceCandidate> 
        getIceCandidatesList();
    IceCandidate getIceCandidates(int index);
    int getIceCandidatesCount();
  }
  /**
   * Message with two UTF-8 string fields (1 and 2), a byte-string field (3) and a repeated
   * IceCandidate field (4).
   */
  public static final class Sdp extends
      com.google.protobuf.GeneratedMessageLite<
          Sdp, Sdp.Builder> implements
      SdpOrBuilder {
    /**
     * Strings start empty and bytes start as EMPTY, so no getter returns null; emptyProtobufList
     * gives a list that is copied before its first change.
     */
    private Sdp() {
      iceUfrag_ = "";
      icePwd_ = "";
      dtlsFingerprint_ = com.google.protobuf.ByteString.EMPTY;
      iceCandidates_ = emptyProtobufList();
    }
    private int bitField0_;
    public static final int ICEUFRAG_FIELD_NUMBER = 1;
    private java.lang.String iceUfrag_;
    @java.lang.Override
    public java.lang.String getIceUfrag() {
      return iceUfrag_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getIceUfragBytes() {
      // Encodes the string anew on every call, so each call creates a separate ByteString.
      return com.google.protobuf.ByteString.copyFromUtf8(iceUfrag_);
    }
    private void setIceUfrag(
        java.lang.String value) {
      Objects.requireNonNull(value);
      iceUfrag_ = value;
    }
    private void clearIceUfrag() {
      iceUfrag_ = getDefaultInstance().getIceUfrag();
    }
    private void setIceUfragBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      // checkByteStringIsUtf8 rejects bytes that are not valid UTF-8 before the field is touched;
      // valid bytes are decoded and stored as a String.
      checkByteStringIsUtf8(value);
      iceUfrag_ = value.toStringUtf8();
    }

    public static final int ICEPWD_FIELD_NUMBER = 2;
    private java.lang.String icePwd_;
    @java.lang.Override
    public java.lang.String getIcePwd() {
      return icePwd_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getIcePwdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(icePwd_);
    }
    private void setIcePwd(
        java.lang.String value) {
      Objects.requireNonNull(value);
      icePwd_ = value;
    }
    private void clearIcePwd() {
      icePwd_ = getDefaultInstance().getIcePwd();
    }
    private void setIcePwdBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      // Same UTF-8 check as for the ufrag bytes, so both string fields only ever hold text that
      // encodes back to the bytes given.
      checkByteStringIsUtf8(value);
      icePwd_ = value.toStringUtf8();
    }

    /**
     * Tag 26 on the wire: field 3 with length-delimited wire type 2; writeTo omits it while empty.
     */
    public static final int DTLSFINGERPRINT_FIELD_NUMBER = 3;
    private com.google.protobuf.ByteString dtlsFingerprint_;
    @java.lang.Override
    public com.google.protobuf.ByteString getDtlsFingerprint() {
      return dtlsFingerprint_;
    }
    private void setDtlsFingerprint(com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      dtlsFingerprint_ = value;
    }
    private void clearDtlsFingerprint() {
      dtlsFingerprint_ = getDefaultInstance().getDtlsFingerprint();
    }

    /**
     * Tag 34 on the wire: field 4, length-delimited, written once per list element.
     */
    public static final int ICECANDIDATES_FIELD_NUMBER = 4;
    private com.google.protobuf.Internal.ProtobufList<IceCandidate> iceCandidates_;
    @java.lang.Override
    public java.util.List<IceCandidate> getIceCandidatesList() {
      // Returns the internal list itself; once the message is frozen by MAKE_IMMUTABLE that list
      // refuses changes, and the Builder also wraps it in an unmodifiable view.
      return iceCandidates_;
    }
    public java.util.List<? extends IceCandidateOrBuilder> 
        getIceCandidatesOrBuilderList() {
      return iceCandidates_;
    }
    @java.lang.Override
    public int getIceCandidatesCount() {
      return iceCandidates_.size();
    }
    @java.lang.Override
    public IceCandidate getIceCandidates(int index) {
      return iceCandidates_.get(index);
    }
    public IceCandidateOrBuilder getIceCandidatesOrBuilder(
        int index) {
      return iceCandidates_.get(index);
    }
    /**
     * The list may be the shared empty list or one frozen in a built message; mutableCopy makes a
     * private copy before the first change so neither of those is altered.
     */
    private void ensureIceCandidatesIsMutable() {
      if (!iceCandidates_.isModifiable()) {
        iceCandidates_ =
            mutableCopy(iceCandidates_);
       }
    }

    private void setIceCandidates(
        int index, IceCandidate value) {
      // A null candidate is rejected before the list is copied or changed; index-based calls
      // follow List rules and throw for an index out of range.
      Objects.requireNonNull(value);
      ensureIceCandidatesIsMutable();
      iceCandidates_.set(index, value);
    }
    private void addIceCandidates(IceCandidate value) {
      Objects.requireNonNull(value);
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(value);
    }
    private void addIceCandidates(
        int index, IceCandidate value) {
      Objects.requireNonNull(value);
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(index, value);
    }
    /**
     * The builder variants call build() on the given builder and store the result, so later
     * changes to that builder do not reach this list.
     */
    private void setIceCandidates(
        int index, IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.set(index, builderForValue.build());
    }
    private void addIceCandidates(
        IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(builderForValue.build());
    }
    private void addIceCandidates(
        int index, IceCandidate.Builder builderForValue) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.add(index, builderForValue.build());
    }
    private void addAllIceCandidates(
        java.lang.Iterable<? extends IceCandidate> values) {
      ensureIceCandidatesIsMutable();
      // Appends the elements in iteration order after any existing ones.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, iceCandidates_);
    }
    private void clearIceCandidates() {
      // Swaps in the shared empty list rather than clearing in place, so a list object handed out
      // earlier keeps its elements.
      iceCandidates_ = emptyProtobufList();
    }
    private void removeIceCandidates(
        int index) {
      ensureIceCandidatesIsMutable();
      iceCandidates_.remove(index);
    }

    /**
     * Fields go out in field-number order; empty strings and bytes are skipped, and the list
     * writes one entry per candidate.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (!iceUfrag_.isEmpty()) {
        output.writeString(1, getIceUfrag());
      }
      if (!icePwd_.isEmpty()) {
        output.writeString(2, getIcePwd());
      }
      if (!dtlsFingerprint_.isEmpty()) {
        output.writeBytes(3, dtlsFingerprint_);
      }
      // Each candidate is written as its own tag-34 entry with a length prefix, even an
      // all-default one, which costs 2 bytes (tag plus length 0); an empty list writes nothing.
      for (int i = 0; i < iceCandidates_.size(); i++) {
        output.writeMessage(4, iceCandidates_.get(i));
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // computeStringSize counts tag, length varint and UTF-8 bytes: a ufrag of "abcd" adds 1 + 1
      // + 4 = 6.
      if (!iceUfrag_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(1, getIceUfrag());
      }
      if (!icePwd_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(2, getIcePwd());
      }
      if (!dtlsFingerprint_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(3, dtlsFingerprint_);
      }
      for (int i = 0; i < iceCandidates_.size(); i++) {
        // Each entry adds tag, length varint and the candidate's own size; a candidate of 8 bytes
        // adds 1 + 1 + 8 = 10.
        size += CodedOutputStream.computeMessageSize(4, iceCandidates_.get(i));
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }


    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }


    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merging the prototype copies its non-empty strings and bytes and appends its candidates to
     * the builder's empty list.
     */
    public static Builder newBuilder(io.dravoza.dna.schemas.SignalingMessages.Sdp prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.SignalingMessages.Sdp, Builder>
        implements
        io.dravoza.dna.schemas.SignalingMessages.SdpOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public java.lang.String getIceUfrag() {
        return instance.getIceUfrag();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getIceUfragBytes() {
        return instance.getIceUfragBytes();
      }
      public Builder setIceUfrag(
          java.lang.String value) {
        copyOnWrite();
        instance.setIceUfrag(value);
        return this;
      }
      public Builder clearIceUfrag() {
        copyOnWrite();
        instance.clearIceUfrag();
        return this;
      }
      public Builder setIceUfragBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIceUfragBytes(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getIcePwd() {
        return instance.getIcePwd();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getIcePwdBytes() {
        return instance.getIcePwdBytes();
      }
      public Builder setIcePwd(
          java.lang.String value) {
        copyOnWrite();
        instance.setIcePwd(value);
        return this;
      }
      public Builder clearIcePwd() {
        copyOnWrite();
        instance.clearIcePwd();
        return this;
      }
      public Builder setIcePwdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setIcePwdBytes(value);
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.ByteString getDtlsFingerprint() {
        return instance.getDtlsFingerprint();
      }
      public Builder setDtlsFingerprint(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setDtlsFingerprint(value);
        return this;
      }
      public Builder clearDtlsFingerprint() {
        copyOnWrite();
        instance.clearDtlsFingerprint();
        return this;
      }

      @java.lang.Override
      public java.util.List<IceCandidate> getIceCandidatesList() {
        // Wrapped so callers cannot add or remove candidates without going through copyOnWrite and
        // the checked add, set and remove methods.
        return java.util.Collections.unmodifiableList(
            instance.getIceCandidatesList());
      }
      @java.lang.Override
      public int getIceCandidatesCount() {
        return instance.getIceCandidatesCount();
      }
      @java.lang.Override
      public IceCandidate getIceCandidates(int index) {
        return instance.getIceCandidates(index);
      }
      public Builder setIceCandidates(
          int index, IceCandidate value) {
        copyOnWrite();
        instance.setIceCandidates(index, value);
        return this;
      }
      public Builder setIceCandidates(
          int index, IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.setIceCandidates(index,
            builderForValue);
        return this;
      }
      /**
       * Appends at the end; order in the list is the order candidates are written.
       */
      public Builder addIceCandidates(IceCandidate value) {
        copyOnWrite();
        instance.addIceCandidates(value);
        return this;
      }
      public Builder addIceCandidates(
          int index, IceCandidate value) {
        copyOnWrite();
        instance.addIceCandidates(index, value);
        return this;
      }
      public Builder addIceCandidates(
          IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.addIceCandidates(builderForValue);
        return this;
      }
      public Builder addIceCandidates(
          int index, IceCandidate.Builder builderForValue) {
        copyOnWrite();
        instance.addIceCandidates(index,
            builderForValue);
        return this;
      }
      public Builder addAllIceCandidates(
          java.lang.Iterable<? extends IceCandidate> values) {
        copyOnWrite();
        instance.addAllIceCandidates(values);
        return this;
      }
      /**
       * Works on the builder's own copy, so a previously built Sdp keeps its candidates.
       */
      public Builder clearIceCandidates() {
        copyOnWrite();
        instance.clearIceCandidates();
        return this;
      }
      /**
       * Index rules follow List.remove: a bad index throws and the builder's copy is left without
       * that change.
       */
      public Builder removeIceCandidates(
          int index) {
        copyOnWrite();
        instance.removeIceCandidates(index);
        return this;
      }
    }
    // Lite runtime hook: instance creation, field merging, stream parsing and parser access.
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.SignalingMessages.Sdp();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the candidate list so the built message cannot be changed through the list
          // returned by its getter.
          iceCandidates_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.SignalingMessages.Sdp other =
              (io.dravoza.dna.schemas.SignalingMessages.Sdp) arg1;
          // The merge visitor takes other's string only when it is non-empty, so merging an empty
          // ufrag keeps the current one.
          iceUfrag_ = visitor.visitString(!iceUfrag_.isEmpty(), iceUfrag_,
              !other.iceUfrag_.isEmpty(), other.iceUfrag_);
          icePwd_ = visitor.visitString(!icePwd_.isEmpty(), icePwd_,
              !other.icePwd_.isEmpty(), other.icePwd_);
          dtlsFingerprint_ = visitor.visitByteString(dtlsFingerprint_ != ByteString.EMPTY, dtlsFingerprint_,
              other.dtlsFingerprint_ != ByteString.EMPTY, other.dtlsFingerprint_);
          // Under a merge the two lists are combined rather than replaced, other's candidates
          // following this one's.
          iceCandidates_ = visitor.visitList(iceCandidates_, other.iceCandidates_);
          // bitField0_ is combined only for the merge visitor; other visitors leave it as it is.
          if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 10: {
                  // Tags 10 and 18 are fields 1 and 2; readStringRequireUtf8 fails the parse with
                  // InvalidProtocolBufferException on invalid UTF-8 instead of storing replacement
                  // characters.
                  iceUfrag_ = input.readStringRequireUtf8();
                  break;
                }
                case 18: {
                  icePwd_ = input.readStringRequireUtf8();
                  break;
                }
                case 26: {
                  dtlsFingerprint_ = input.readBytes();
                  break;
                }
                case 34: {
                  // Each tag-34 entry is parsed by IceCandidate's parser and appended, so two
                  // entries in the input give two list elements in the same order.
                  ensureIceCandidatesIsMutable();
                  iceCandidates_.add(input.readMessage(IceCandidate.parser(), extensionRegistry));
                  break;
                }
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<io.dravoza.dna.schemas.SignalingMessages.Sdp> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.SignalingMessages.Sdp.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<io.dravoza.dna.schemas.SignalingMessages.Sdp>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      default:
        throw new UnsupportedOperationException();
      }
    }


    private static final io.dravoza.dna.schemas.SignalingMessages.Sdp DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Sdp();
      // Freezing the default also freezes its empty candidate list.
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.SignalingMessages.Sdp getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Sdp> PARSER;

    public static com.google.protobuf.Parser<Sdp> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view shared by ConnectionMessage and its Builder; hasSdp tells an absent Sdp apart
   * from one that is present but empty.
   */
  public interface ConnectionMessageOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    int getTypeValue();
    io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage.Type getType();

    java.lang.String getSenderId();
    com.google.protobuf.ByteString
        getSenderIdBytes();

    java.lang.String getConnectionId();
    com.google.protobuf.ByteString
        getConnectionIdBytes();

    boolean hasSdp();
    io.dravoza.dna.schemas.SignalingMessages.Sdp getSdp();

    boolean getAccepted();

    com.google.protobuf.ByteString getProtocolVersion();
  }
  /**
   * Message with a type enum (1), two UTF-8 ids (2, 3), an optional Sdp (4), a boolean (5) and
   * version bytes (6).
   */
  public static final class ConnectionMessage extends
      com.google.protobuf.GeneratedMessageLite<
          ConnectionMessage, ConnectionMessage.Builder> implements
      ConnectionMessageOrBuilder {
    /**
     * sdp_ is left null, meaning absent; type 0 means ANSWER, which writeTo omits.
     */
    private ConnectionMessage() {
      type_ = 0;
      senderId_ = "";
      connectionId_ = "";
      protocolVersion_ = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * ANSWER is 0 and therefore the default; a message whose type is never set reads back as
     * ANSWER.
     */
    public enum Type
        implements com.google.protobuf.Internal.EnumLite {
      ANSWER(0),
      OFFER(1),
      UNRECOGNIZED(-1),
      ;

      public static final int ANSWER_VALUE = 0;
      public static final int OFFER_VALUE = 1;


      public final int getNumber() {
        return value;
      }

      /**
       * @deprecated Use {@link #forNumber(int)} instead.
       */
      @java.lang.Deprecated
      public static Type valueOf(int value) {
        return forNumber(value);
      }

      /**
       * Returns null for any number other than 0 and 1; getType turns that into UNRECOGNIZED while
       * type_ keeps the raw number.
       */
      public static Type forNumber(int value) {
        switch (value) {
          case 0: return ANSWER;
          case 1: return OFFER;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Type>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<
          Type> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Type>() {
              public Type findValueByNumber(int number) {
                return Type.forNumber(number);
              }
            };


      private final int value;

      private Type(int value) {
        this.value = value;
      }
    }

    /**
     * Tag 8 on the wire: field 1 as a varint.
     */
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;
    @java.lang.Override
    public int getTypeValue() {
      return type_;
    }
    @java.lang.Override
    public Type getType() {
      Type result = Type.forNumber(type_);
      return result == null ? Type.UNRECOGNIZED : result;
    }
    /**
     * Stores any number without a range check, so unknown type numbers can be written back as
     * read.
     */
    private void setTypeValue(int value) {
        type_ = value;
    }
    private void setType(Type value) {
      Objects.requireNonNull(value);
      type_ = value.getNumber();
    }
    private void clearType() {
      type_ = 0;
    }

    public static final int SENDERID_FIELD_NUMBER = 2;
    private java.lang.String senderId_;
    @java.lang.Override
    public java.lang.String getSenderId() {
      return senderId_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSenderIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(senderId_);
    }
    private void setSenderId(
        java.lang.String value) {
      Objects.requireNonNull(value);
      senderId_ = value;
    }
    private void clearSenderId() {
      senderId_ = getDefaultInstance().getSenderId();
    }
    private void setSenderIdBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      // Valid UTF-8 bytes are decoded into the String field; invalid bytes are rejected first by
      // checkByteStringIsUtf8.
      senderId_ = value.toStringUtf8();
    }

    public static final int CONNECTIONID_FIELD_NUMBER = 3;
    private java.lang.String connectionId_;
    @java.lang.Override
    public java.lang.String getConnectionId() {
      return connectionId_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getConnectionIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(connectionId_);
    }
    private void setConnectionId(
        java.lang.String value) {
      Objects.requireNonNull(value);
      connectionId_ = value;
    }
    private void clearConnectionId() {
      connectionId_ = getDefaultInstance().getConnectionId();
    }
    private void setConnectionIdBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      // Same UTF-8 rule as senderId, so both ids hold text that encodes back to the given bytes.
      connectionId_ = value.toStringUtf8();
    }

    /**
     * Unlike scalar fields, presence here is tracked by null, so an empty Sdp that was set is
     * still written and still reported by hasSdp.
     */
    public static final int SDP_FIELD_NUMBER = 4;
    private Sdp sdp_;
    @java.lang.Override
    public boolean hasSdp() {
      return sdp_ != null;
    }
    @java.lang.Override
    public Sdp getSdp() {
      // Never returns null: an absent Sdp reads as Sdp's default instance, so callers must use
      // hasSdp to tell the two cases apart.
      return sdp_ == null ? Sdp.getDefaultInstance() : sdp_;
    }
    private void setSdp(Sdp value) {
      Objects.requireNonNull(value);
      sdp_ = value;
    }
    private void setSdp(
        Sdp.Builder builderForValue) {
      // The builder is built at this point; later changes to it do not reach the stored Sdp.
      sdp_ = builderForValue.build();
    }
    /**
     * Merges value into the current Sdp field by field when a non-default one is present: for
     * example current ufrag "a" merged with value pwd "b" gives both, and candidate lists are
     * joined. With no current Sdp, or the default instance, value is stored as given.
     */
    private void mergeSdp(Sdp value) {
      if (sdp_ != null &&
          sdp_ != Sdp.getDefaultInstance()) {
        sdp_ =
          Sdp.newBuilder(sdp_).mergeFrom(value).buildPartial();
      } else {
        sdp_ = value;
      }
    }
    /**
     * Setting null marks the Sdp absent, so hasSdp becomes false and writeTo omits field 4.
     */
    private void clearSdp() {  sdp_ = null;
    }

    public static final int ACCEPTED_FIELD_NUMBER = 5;
    /**
     * Only true is written, as tag 40 plus one byte; false is the default and takes no space.
     */
    private boolean accepted_;
    @java.lang.Override
    public boolean getAccepted() {
      return accepted_;
    }
    private void setAccepted(boolean value) {
      accepted_ = value;
    }
    private void clearAccepted() {
      accepted_ = false;
    }

    /**
     * Tag 50 on the wire: field 6, length-delimited; skipped while empty.
     */
    public static final int PROTOCOLVERSION_FIELD_NUMBER = 6;
    private com.google.protobuf.ByteString protocolVersion_;
    @java.lang.Override
    public com.google.protobuf.ByteString getProtocolVersion() {
      return protocolVersion_;
    }
    private void setProtocolVersion(com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      protocolVersion_ = value;
    }
    private void clearProtocolVersion() {
      protocolVersion_ = getDefaultInstance().getProtocolVersion();
    }

    /**
     * Scalars and strings are skipped at their defaults, but the Sdp is written whenever it is
     * present, even if all its fields are empty.
     */
    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (type_ != Type.ANSWER.getNumber()) {
        output.writeEnum(1, type_);
      }
      if (!senderId_.isEmpty()) {
        output.writeString(2, getSenderId());
      }
      if (!connectionId_.isEmpty()) {
        output.writeString(3, getConnectionId());
      }
      // A present but empty Sdp costs 2 bytes (tag 34 and length 0), which is what lets hasSdp
      // survive a round trip.
      if (sdp_ != null) {
        output.writeMessage(4, getSdp());
      }
      if (accepted_) {
        output.writeBool(5, accepted_);
      }
      if (!protocolVersion_.isEmpty()) {
        output.writeBytes(6, protocolVersion_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Mirrors writeTo condition by condition so the cached size equals the byte count written.
      if (type_ != Type.ANSWER.getNumber()) {
        size += CodedOutputStream.computeEnumSize(1, type_);
      }
      if (!senderId_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(2, getSenderId());
      }
      if (!connectionId_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(3, getConnectionId());
      }
      if (sdp_ != null) {
        size += CodedOutputStream.computeMessageSize(4, getSdp());
      }
      if (accepted_) {
        size += CodedOutputStream.computeBoolSize(5, accepted_);
      }
      if (!protocolVersion_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(6, protocolVersion_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Parses a complete ConnectionMessage, including any nested Sdp and its candidates, from the
     * given bytes.
     */
    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }


    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
          return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
            return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }


    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Merging the prototype also merges its Sdp through the visitor, so the builder starts with an
     * equal copy of it.
     */
    public static Builder newBuilder(io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Builder for ConnectionMessage; each setter copies on write, then calls the matching private
     * setter, including the Sdp merge and clear operations.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage, Builder>
        implements
        io.dravoza.dna.schemas.SignalingMessages.ConnectionMessageOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @java.lang.Override
      public int getTypeValue() {
        return instance.getTypeValue();
      }
      public Builder setTypeValue(int value) {
        copyOnWrite();
        instance.setTypeValue(value);
        return this;
      }
      @java.lang.Override
      public Type getType() {
        return instance.getType();
      }
      public Builder setType(Type value) {
        copyOnWrite();
        instance.setType(value);
        return this;
      }
      public Builder clearType() {
        copyOnWrite();
        instance.clearType();
        return this;
      }

      @java.lang.Override
      public java.lang.String getSenderId() {
        return instance.getSenderId();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getSenderIdBytes() {
        return instance.getSenderIdBytes();
      }
      public Builder setSenderId(
          java.lang.String value) {
        copyOnWrite();
        instance.setSenderId(value);
        return this;
      }
      public Builder clearSenderId() {
        copyOnWrite();
        instance.clearSenderId();
        return this;
      }
      public Builder setSenderIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setSenderIdBytes(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getConnectionId() {
        return instance.getConnectionId();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getConnectionIdBytes() {
        return instance.getConnectionIdBytes();
      }
      public Builder setConnectionId(
          java.lang.String value) {
        copyOnWrite();
        instance.setConnectionId(value);
        return this;
      }
      public Builder clearConnectionId() {
        copyOnWrite();
        instance.clearConnectionId();
        return this;
      }
      public Builder setConnectionIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setConnectionIdBytes(value);
        return this;
      }

      @java.lang.Override
      public boolean hasSdp() {
        return instance.hasSdp();
      }
      @java.lang.Override
      public Sdp getSdp() {
        return instance.getSdp();
      }
      public Builder setSdp(Sdp value) {
        copyOnWrite();
        instance.setSdp(value);
        return this;
        }
      public Builder setSdp(
          Sdp.Builder builderForValue) {
        copyOnWrite();
        instance.setSdp(builderForValue);
        return this;
      }
      /**
       * Delegates to the message's mergeSdp after copyOnWrite, so merging never changes an Sdp
       * held by an earlier built message.
       */
      public Builder mergeSdp(Sdp value) {
        copyOnWrite();
        instance.mergeSdp(value);
        return this;
      }
      /**
       * Clearing marks the Sdp absent, not empty; hasSdp on the builder then returns false.
       */
      public Builder clearSdp() {  copyOnWrite();
        instance.clearSdp();
        return this;
      }

      @java.lang.Override
      public boolean getAccepted() {
        return instance.getAccepted();
      }
      public Builder setAccepted(boolean value) {
        copyOnWrite();
        instance.setAccepted(value);
        return this;
      }
      public Builder clearAccepted() {
        copyOnWrite();
        instance.clearAccepted();
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.ByteString getProtocolVersion() {
        return instance.getProtocolVersion();
      }
      public Builder setProtocolVersion(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setProtocolVersion(value);
        return this;
      }
      public Builder clearProtocolVersion() {
        copyOnWrite();
        instance.clearProtocolVersion();
        return this;
      }
    }
    // Lite runtime hook: instance creation, field merging, stream parsing and parser access.
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        // The fields are immutable values and the nested Sdp is frozen by its own build, so
        // nothing extra is frozen here.
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage other =
              (io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage) arg1;
          // Under a merge, non-zero type and non-empty ids from other replace this message's
          // values; default values in other leave them untouched.
          type_ = visitor.visitInt(type_ != 0, type_,
              other.type_ != 0, other.type_);
          senderId_ = visitor.visitString(!senderId_.isEmpty(), senderId_,
              !other.senderId_.isEmpty(), other.senderId_);
          connectionId_ = visitor.visitString(!connectionId_.isEmpty(), connectionId_,
              !other.connectionId_.isEmpty(), other.connectionId_);
          // When both sides hold an Sdp the merge visitor combines them; when only one does, that
          // one is kept.
          sdp_ = visitor.visitMessage(sdp_, other.sdp_);
          // The boolean serves as its own presence flag, so merging false over true keeps true,
          // while merging true over false gives true.
          accepted_ = visitor.visitBoolean(accepted_, accepted_,
              other.accepted_, other.accepted_);
          protocolVersion_ = visitor.visitByteString(protocolVersion_ != ByteString.EMPTY, protocolVersion_,
              other.protocolVersion_ != ByteString.EMPTY, other.protocolVersion_);
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag 8 is field 1 read as a raw enum number; 18 and 26 are the two UTF-8 id
                // strings.
                case 8: {
                  type_ = input.readEnum();
                  break;
                }
                case 18: {
                  senderId_ = input.readStringRequireUtf8();
                  break;
                }
                case 26: {
                  connectionId_ = input.readStringRequireUtf8();
                  break;
                }
                case 34: {
                  // An already present Sdp is merged with the newly read one.
                  Sdp.Builder subBuilder = null;
                  if (sdp_ != null) {
                    subBuilder = sdp_.toBuilder();
                  }
                  // Each occurrence is parsed into a fresh Sdp first. If an earlier one existed,
                  // it is merged with the new one; for example two occurrences holding one
                  // candidate each leave an Sdp with both candidates.
                  sdp_ = input.readMessage(Sdp.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(sdp_);
                    sdp_ = subBuilder.buildPartial();
                  }
                  break;
                }
                // Tag 40 is field 5 as a varint; any non-zero value reads as true.
                case 40: {
                  accepted_ = input.readBool();
                  break;
                }
                // Tag 50 is field 6, read as raw bytes without any UTF-8 check.
                case 50: {
                  protocolVersion_ = input.readBytes();
                  break;
                }
                default: {
                  // Unknown fields are skipped and dropped, and an end-group tag stops the loop
                  // just as end of input does.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // As in the other messages, the checked parse error is wrapped together with the
            // partial message for the runtime to unwrap.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same lazy, double-checked creation of the shared parser as for the other two message
          // types, locking on this class.
          com.google.protobuf.Parser<io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      default:
        throw new UnsupportedOperationException();
      }
    }


    /**
     * Template for builders and the parser, and the source of cleared values for senderId,
     * connectionId and protocolVersion.
     */
    private static final io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ConnectionMessage();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.SignalingMessages.ConnectionMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ConnectionMessage> PARSER;

    /**
     * The returned parser is shared; parseFrom and readMessage calls that use it each create their
     * own new instance.
     */
    public static com.google.protobuf.Parser<ConnectionMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}

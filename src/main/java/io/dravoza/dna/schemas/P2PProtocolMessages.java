package io.dravoza.dna.schemas;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.Objects;

/**
 * The messages peers exchange on their data channels (protobuf-lite). Each frame is one
 * MessageType byte followed by the message; CHUNK and CHUNK_MISSED frames carry raw bytes instead.
 * This holds only nested types and is never instantiated.
 */
public final class P2PProtocolMessages {
  private P2PProtocolMessages() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public enum MessageType
      implements com.google.protobuf.Internal.EnumLite {
    CHUNK(0),
    CHUNK_MISSED(1),
    HEARTBEAT(2),
    INFO(3),
    HAS_SEGMENT_REQUEST(4),
    HAS_SEGMENT_ANSWER(5),
    CHUNKS_REQUEST(6),
    UNRECOGNIZED(-1),
    ;

    public static final int CHUNK_VALUE = 0;
    public static final int CHUNK_MISSED_VALUE = 1;
    public static final int HEARTBEAT_VALUE = 2;
    public static final int INFO_VALUE = 3;
    public static final int HAS_SEGMENT_REQUEST_VALUE = 4;
    public static final int HAS_SEGMENT_ANSWER_VALUE = 5;
    public static final int CHUNKS_REQUEST_VALUE = 6;

    public final int getNumber() {
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static MessageType valueOf(int value) {
      return forNumber(value);
    }

    public static MessageType forNumber(int value) {
      switch (value) {
        case 0: return CHUNK;
        case 1: return CHUNK_MISSED;
        case 2: return HEARTBEAT;
        case 3: return INFO;
        case 4: return HAS_SEGMENT_REQUEST;
        case 5: return HAS_SEGMENT_ANSWER;
        case 6: return CHUNKS_REQUEST;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<MessageType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        MessageType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<MessageType>() {
            public MessageType findValueByNumber(int number) {
              return MessageType.forNumber(number);
            }
          };

    private final int value;

    private MessageType(int value) {
      this.value = value;
    }
  }

  public interface InfoOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getPlatform();
    com.google.protobuf.ByteString
        getPlatformBytes();
    java.lang.String getProperty();
    com.google.protobuf.ByteString
        getPropertyBytes();
    java.lang.String getUaName();
    com.google.protobuf.ByteString
        getUaNameBytes();
    java.lang.String getUaOs();
    com.google.protobuf.ByteString
        getUaOsBytes();
    java.lang.String getAnalyticsToken();
    com.google.protobuf.ByteString
        getAnalyticsTokenBytes();
    com.google.protobuf.ByteString getP2PProtocolVersion();
  }
  public static final class Info extends
      com.google.protobuf.GeneratedMessageLite<
          Info, Info.Builder> implements
      InfoOrBuilder {
    private Info() {
      platform_ = "";
      property_ = "";
      uaName_ = "";
      uaOs_ = "";
      analyticsToken_ = "";
      p2PProtocolVersion_ = com.google.protobuf.ByteString.EMPTY;
    }
    public static final int PLATFORM_FIELD_NUMBER = 1;
    private java.lang.String platform_;
    @java.lang.Override
    public java.lang.String getPlatform() {
      return platform_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getPlatformBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(platform_);
    }
    private void setPlatform(
        java.lang.String value) {
      Objects.requireNonNull(value);
      platform_ = value;
    }
    private void clearPlatform() {
      platform_ = getDefaultInstance().getPlatform();
    }
    private void setPlatformBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      platform_ = value.toStringUtf8();
    }

    public static final int PROPERTY_FIELD_NUMBER = 2;
    private java.lang.String property_;
    @java.lang.Override
    public java.lang.String getProperty() {
      return property_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getPropertyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(property_);
    }
    private void setProperty(
        java.lang.String value) {
      Objects.requireNonNull(value);
      property_ = value;
    }
    private void clearProperty() {
      property_ = getDefaultInstance().getProperty();
    }
    private void setPropertyBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      property_ = value.toStringUtf8();
    }

    public static final int UANAME_FIELD_NUMBER = 3;
    private java.lang.String uaName_;
    @java.lang.Override
    public java.lang.String getUaName() {
      return uaName_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUaNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(uaName_);
    }
    private void setUaName(
        java.lang.String value) {
      Objects.requireNonNull(value);
      uaName_ = value;
    }
    private void clearUaName() {
      uaName_ = getDefaultInstance().getUaName();
    }
    private void setUaNameBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      uaName_ = value.toStringUtf8();
    }

    public static final int UAOS_FIELD_NUMBER = 4;
    private java.lang.String uaOs_;
    @java.lang.Override
    public java.lang.String getUaOs() {
      return uaOs_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUaOsBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(uaOs_);
    }
    private void setUaOs(
        java.lang.String value) {
      Objects.requireNonNull(value);
      uaOs_ = value;
    }
    private void clearUaOs() {
      uaOs_ = getDefaultInstance().getUaOs();
    }
    private void setUaOsBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      uaOs_ = value.toStringUtf8();
    }

    public static final int ANALYTICSTOKEN_FIELD_NUMBER = 5;
    private java.lang.String analyticsToken_;
    @java.lang.Override
    public java.lang.String getAnalyticsToken() {
      return analyticsToken_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getAnalyticsTokenBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(analyticsToken_);
    }
    private void setAnalyticsToken(
        java.lang.String value) {
      Objects.requireNonNull(value);
      analyticsToken_ = value;
    }
    private void clearAnalyticsToken() {
      analyticsToken_ = getDefaultInstance().getAnalyticsToken();
    }
    private void setAnalyticsTokenBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      analyticsToken_ = value.toStringUtf8();
    }

    public static final int P2PPROTOCOLVERSION_FIELD_NUMBER = 6;
    private com.google.protobuf.ByteString p2PProtocolVersion_;
    @java.lang.Override
    public com.google.protobuf.ByteString getP2PProtocolVersion() {
      return p2PProtocolVersion_;
    }
    private void setP2PProtocolVersion(com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      p2PProtocolVersion_ = value;
    }
    private void clearP2PProtocolVersion() {
      p2PProtocolVersion_ = getDefaultInstance().getP2PProtocolVersion();
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (!platform_.isEmpty()) {
        output.writeString(1, getPlatform());
      }
      if (!property_.isEmpty()) {
        output.writeString(2, getProperty());
      }
      if (!uaName_.isEmpty()) {
        output.writeString(3, getUaName());
      }
      if (!uaOs_.isEmpty()) {
        output.writeString(4, getUaOs());
      }
      if (!analyticsToken_.isEmpty()) {
        output.writeString(5, getAnalyticsToken());
      }
      if (!p2PProtocolVersion_.isEmpty()) {
        output.writeBytes(6, p2PProtocolVersion_);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (!platform_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(1, getPlatform());
      }
      if (!property_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(2, getProperty());
      }
      if (!uaName_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(3, getUaName());
      }
      if (!uaOs_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(4, getUaOs());
      }
      if (!analyticsToken_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(5, getAnalyticsToken());
      }
      if (!p2PProtocolVersion_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(6, p2PProtocolVersion_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.Info parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Info parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Info parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Info parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.Info prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.Info, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.InfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.lang.String getPlatform() {
        return instance.getPlatform();
      }
      public Builder setPlatform(java.lang.String value) {
        copyOnWrite();
        instance.setPlatform(value);
        return this;
      }
      public Builder clearPlatform() {
        copyOnWrite();
        instance.clearPlatform();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getPlatformBytes() {
        return instance.getPlatformBytes();
      }
      public Builder setPlatformBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPlatformBytes(value);
        return this;
      }
      @java.lang.Override
      public java.lang.String getProperty() {
        return instance.getProperty();
      }
      public Builder setProperty(java.lang.String value) {
        copyOnWrite();
        instance.setProperty(value);
        return this;
      }
      public Builder clearProperty() {
        copyOnWrite();
        instance.clearProperty();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getPropertyBytes() {
        return instance.getPropertyBytes();
      }
      public Builder setPropertyBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setPropertyBytes(value);
        return this;
      }
      @java.lang.Override
      public java.lang.String getUaName() {
        return instance.getUaName();
      }
      public Builder setUaName(java.lang.String value) {
        copyOnWrite();
        instance.setUaName(value);
        return this;
      }
      public Builder clearUaName() {
        copyOnWrite();
        instance.clearUaName();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUaNameBytes() {
        return instance.getUaNameBytes();
      }
      public Builder setUaNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUaNameBytes(value);
        return this;
      }
      @java.lang.Override
      public java.lang.String getUaOs() {
        return instance.getUaOs();
      }
      public Builder setUaOs(java.lang.String value) {
        copyOnWrite();
        instance.setUaOs(value);
        return this;
      }
      public Builder clearUaOs() {
        copyOnWrite();
        instance.clearUaOs();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUaOsBytes() {
        return instance.getUaOsBytes();
      }
      public Builder setUaOsBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setUaOsBytes(value);
        return this;
      }
      @java.lang.Override
      public java.lang.String getAnalyticsToken() {
        return instance.getAnalyticsToken();
      }
      public Builder setAnalyticsToken(java.lang.String value) {
        copyOnWrite();
        instance.setAnalyticsToken(value);
        return this;
      }
      public Builder clearAnalyticsToken() {
        copyOnWrite();
        instance.clearAnalyticsToken();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getAnalyticsTokenBytes() {
        return instance.getAnalyticsTokenBytes();
      }
      public Builder setAnalyticsTokenBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setAnalyticsTokenBytes(value);
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString getP2PProtocolVersion() {
        return instance.getP2PProtocolVersion();
      }
      public Builder setP2PProtocolVersion(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setP2PProtocolVersion(value);
        return this;
      }
      public Builder clearP2PProtocolVersion() {
        copyOnWrite();
        instance.clearP2PProtocolVersion();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.Info();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.Info other = (io.dravoza.dna.schemas.P2PProtocolMessages.Info) arg1;
          platform_ = visitor.visitString(!platform_.isEmpty(), platform_,
              !other.platform_.isEmpty(), other.platform_);
          property_ = visitor.visitString(!property_.isEmpty(), property_,
              !other.property_.isEmpty(), other.property_);
          uaName_ = visitor.visitString(!uaName_.isEmpty(), uaName_,
              !other.uaName_.isEmpty(), other.uaName_);
          uaOs_ = visitor.visitString(!uaOs_.isEmpty(), uaOs_,
              !other.uaOs_.isEmpty(), other.uaOs_);
          analyticsToken_ = visitor.visitString(!analyticsToken_.isEmpty(), analyticsToken_,
              !other.analyticsToken_.isEmpty(), other.analyticsToken_);
          p2PProtocolVersion_ = visitor.visitByteString(p2PProtocolVersion_ != com.google.protobuf.ByteString.EMPTY, p2PProtocolVersion_,
              other.p2PProtocolVersion_ != com.google.protobuf.ByteString.EMPTY, other.p2PProtocolVersion_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  platform_ = input.readStringRequireUtf8();
                  break;
                }
                case 18: {
                  property_ = input.readStringRequireUtf8();
                  break;
                }
                case 26: {
                  uaName_ = input.readStringRequireUtf8();
                  break;
                }
                case 34: {
                  uaOs_ = input.readStringRequireUtf8();
                  break;
                }
                case 42: {
                  analyticsToken_ = input.readStringRequireUtf8();
                  break;
                }
                case 50: {
                  p2PProtocolVersion_ = input.readBytes();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.Info> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.Info.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.Info>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.Info DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Info();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.Info getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Info> PARSER;

    public static com.google.protobuf.Parser<Info> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface HeartbeatOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    long getTrack();
  }
  public static final class Heartbeat extends
      com.google.protobuf.GeneratedMessageLite<
          Heartbeat, Heartbeat.Builder> implements
      HeartbeatOrBuilder {
    private Heartbeat() {
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    @java.lang.Override
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      track_ = value;
    }
    private void clearTrack() {
      track_ = 0L;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (track_ != 0L) {
        output.writeInt64(1, getTrack());
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, getTrack());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.HeartbeatOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat other = (io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat) arg1;
          track_ = visitor.visitLong(track_ != 0L, track_,
              other.track_ != 0L, other.track_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  track_ = input.readInt64();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Heartbeat();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.Heartbeat getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Heartbeat> PARSER;

    public static com.google.protobuf.Parser<Heartbeat> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface HasSegmentRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    long getTrack();
    long getSegment();
  }
  public static final class HasSegmentRequest extends
      com.google.protobuf.GeneratedMessageLite<
          HasSegmentRequest, HasSegmentRequest.Builder> implements
      HasSegmentRequestOrBuilder {
    private HasSegmentRequest() {
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    @java.lang.Override
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      track_ = value;
    }
    private void clearTrack() {
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    @java.lang.Override
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      segment_ = value;
    }
    private void clearSegment() {
      segment_ = 0L;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (track_ != 0L) {
        output.writeInt64(1, getTrack());
      }
      if (segment_ != 0L) {
        output.writeInt64(2, getSegment());
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, getTrack());
      }
      if (segment_ != 0L) {
        size += CodedOutputStream.computeInt64Size(2, getSegment());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }
      @java.lang.Override
      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest other = (io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest) arg1;
          track_ = visitor.visitLong(track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.visitLong(segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  track_ = input.readInt64();
                  break;
                }
                case 16: {
                  segment_ = input.readInt64();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new HasSegmentRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<HasSegmentRequest> PARSER;

    public static com.google.protobuf.Parser<HasSegmentRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface SegmentInfoOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    long getTrack();
    long getSegment();
    int getSize();
    int getHash();
    boolean getIsTrusted();
  }
  public static final class SegmentInfo extends
      com.google.protobuf.GeneratedMessageLite<
          SegmentInfo, SegmentInfo.Builder> implements
      SegmentInfoOrBuilder {
    private SegmentInfo() {
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    @java.lang.Override
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      track_ = value;
    }
    private void clearTrack() {
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    @java.lang.Override
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      segment_ = value;
    }
    private void clearSegment() {
      segment_ = 0L;
    }

    public static final int SIZE_FIELD_NUMBER = 3;
    private int size_;
    @java.lang.Override
    public int getSize() {
      return size_;
    }
    private void setSize(int value) {
      size_ = value;
    }
    private void clearSize() {
      size_ = 0;
    }

    public static final int HASH_FIELD_NUMBER = 4;
    private int hash_;
    @java.lang.Override
    public int getHash() {
      return hash_;
    }
    private void setHash(int value) {
      hash_ = value;
    }
    private void clearHash() {
      hash_ = 0;
    }

    public static final int ISTRUSTED_FIELD_NUMBER = 5;
    private boolean isTrusted_;
    @java.lang.Override
    public boolean getIsTrusted() {
      return isTrusted_;
    }
    private void setIsTrusted(boolean value) {
      isTrusted_ = value;
    }
    private void clearIsTrusted() {
      isTrusted_ = false;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (track_ != 0L) {
        output.writeInt64(1, getTrack());
      }
      if (segment_ != 0L) {
        output.writeInt64(2, getSegment());
      }
      if (size_ != 0) {
        output.writeInt32(3, getSize());
      }
      if (hash_ != 0) {
        output.writeInt32(4, getHash());
      }
      if (isTrusted_ != false) {
        output.writeBool(5, getIsTrusted());
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, getTrack());
      }
      if (segment_ != 0L) {
        size += CodedOutputStream.computeInt64Size(2, getSegment());
      }
      if (size_ != 0) {
        size += CodedOutputStream.computeInt32Size(3, getSize());
      }
      if (hash_ != 0) {
        size += CodedOutputStream.computeInt32Size(4, getHash());
      }
      if (isTrusted_ != false) {
        size += CodedOutputStream.computeBoolSize(5, getIsTrusted());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfoOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }
      @java.lang.Override
      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }
      @java.lang.Override
      public int getSize() {
        return instance.getSize();
      }
      public Builder setSize(int value) {
        copyOnWrite();
        instance.setSize(value);
        return this;
      }
      public Builder clearSize() {
        copyOnWrite();
        instance.clearSize();
        return this;
      }
      @java.lang.Override
      public int getHash() {
        return instance.getHash();
      }
      public Builder setHash(int value) {
        copyOnWrite();
        instance.setHash(value);
        return this;
      }
      public Builder clearHash() {
        copyOnWrite();
        instance.clearHash();
        return this;
      }
      @java.lang.Override
      public boolean getIsTrusted() {
        return instance.getIsTrusted();
      }
      public Builder setIsTrusted(boolean value) {
        copyOnWrite();
        instance.setIsTrusted(value);
        return this;
      }
      public Builder clearIsTrusted() {
        copyOnWrite();
        instance.clearIsTrusted();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo other = (io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo) arg1;
          track_ = visitor.visitLong(track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.visitLong(segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
          size_ = visitor.visitInt(size_ != 0, size_,
              other.size_ != 0, other.size_);
          hash_ = visitor.visitInt(hash_ != 0, hash_,
              other.hash_ != 0, other.hash_);
          isTrusted_ = visitor.visitBoolean(isTrusted_ != false, isTrusted_,
              other.isTrusted_ != false, other.isTrusted_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  track_ = input.readInt64();
                  break;
                }
                case 16: {
                  segment_ = input.readInt64();
                  break;
                }
                case 24: {
                  size_ = input.readInt32();
                  break;
                }
                case 32: {
                  hash_ = input.readInt32();
                  break;
                }
                case 40: {
                  isTrusted_ = input.readBool();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new SegmentInfo();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<SegmentInfo> PARSER;

    public static com.google.protobuf.Parser<SegmentInfo> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface HasSegmentAnswerOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    boolean hasSegmentInfo();
    io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo getSegmentInfo();
    boolean getIsPushed();
  }
  public static final class HasSegmentAnswer extends
      com.google.protobuf.GeneratedMessageLite<
          HasSegmentAnswer, HasSegmentAnswer.Builder> implements
      HasSegmentAnswerOrBuilder {
    private HasSegmentAnswer() {
    }
    public static final int SEGMENTINFO_FIELD_NUMBER = 1;
    private io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo segmentInfo_;
    @java.lang.Override
    public boolean hasSegmentInfo() {
      return segmentInfo_ != null;
    }
    @java.lang.Override
    public io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo getSegmentInfo() {
      return segmentInfo_ == null ? io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.getDefaultInstance() : segmentInfo_;
    }
    private void setSegmentInfo(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo value) {
      Objects.requireNonNull(value);
      segmentInfo_ = value;
    }
    private void setSegmentInfo(
        io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.Builder builderForValue) {
      segmentInfo_ = builderForValue.build();
    }
    private void mergeSegmentInfo(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo value) {
      if (segmentInfo_ != null &&
          segmentInfo_ != io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.getDefaultInstance()) {
        segmentInfo_ =
          io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.newBuilder(segmentInfo_).mergeFrom(value).buildPartial();
      } else {
        segmentInfo_ = value;
      }
    }
    private void clearSegmentInfo() {
      segmentInfo_ = null;
    }

    public static final int ISPUSHED_FIELD_NUMBER = 2;
    private boolean isPushed_;
    @java.lang.Override
    public boolean getIsPushed() {
      return isPushed_;
    }
    private void setIsPushed(boolean value) {
      isPushed_ = value;
    }
    private void clearIsPushed() {
      isPushed_ = false;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (segmentInfo_ != null) {
        output.writeMessage(1, getSegmentInfo());
      }
      if (isPushed_ != false) {
        output.writeBool(2, getIsPushed());
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (segmentInfo_ != null) {
        size += CodedOutputStream.computeMessageSize(1, getSegmentInfo());
      }
      if (isPushed_ != false) {
        size += CodedOutputStream.computeBoolSize(2, getIsPushed());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswerOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public boolean hasSegmentInfo() {
        return instance.hasSegmentInfo();
      }
      @java.lang.Override
      public io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo getSegmentInfo() {
        return instance.getSegmentInfo();
      }
      public Builder setSegmentInfo(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo value) {
        copyOnWrite();
        instance.setSegmentInfo(value);
        return this;
      }
      public Builder setSegmentInfo(
          io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.Builder builderForValue) {
        copyOnWrite();
        instance.setSegmentInfo(builderForValue);
        return this;
      }
      public Builder mergeSegmentInfo(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo value) {
        copyOnWrite();
        instance.mergeSegmentInfo(value);
        return this;
      }
      public Builder clearSegmentInfo() {
        copyOnWrite();
        instance.clearSegmentInfo();
        return this;
      }
      @java.lang.Override
      public boolean getIsPushed() {
        return instance.getIsPushed();
      }
      public Builder setIsPushed(boolean value) {
        copyOnWrite();
        instance.setIsPushed(value);
        return this;
      }
      public Builder clearIsPushed() {
        copyOnWrite();
        instance.clearIsPushed();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer other = (io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer) arg1;
          segmentInfo_ = visitor.visitMessage(segmentInfo_, other.segmentInfo_);
          isPushed_ = visitor.visitBoolean(isPushed_ != false, isPushed_,
              other.isPushed_ != false, other.isPushed_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 10: {
                  io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.Builder subBuilder = null;
                  if (segmentInfo_ != null) {
                    subBuilder = segmentInfo_.toBuilder();
                  }
                  segmentInfo_ = input.readMessage(io.dravoza.dna.schemas.P2PProtocolMessages.SegmentInfo.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(segmentInfo_);
                    segmentInfo_ = subBuilder.buildPartial();
                  }
                  break;
                }
                case 16: {
                  isPushed_ = input.readBool();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new HasSegmentAnswer();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.HasSegmentAnswer getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<HasSegmentAnswer> PARSER;

    public static com.google.protobuf.Parser<HasSegmentAnswer> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  public interface ChunksRequestOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    long getTrack();
    long getSegment();
    int getRequestId();
    java.lang.String getChunkBatch();
    com.google.protobuf.ByteString
        getChunkBatchBytes();
    boolean getIsSafe();
  }
  public static final class ChunksRequest extends
      com.google.protobuf.GeneratedMessageLite<
          ChunksRequest, ChunksRequest.Builder> implements
      ChunksRequestOrBuilder {
    private ChunksRequest() {
      chunkBatch_ = "";
    }
    public static final int TRACK_FIELD_NUMBER = 1;
    private long track_;
    @java.lang.Override
    public long getTrack() {
      return track_;
    }
    private void setTrack(long value) {
      track_ = value;
    }
    private void clearTrack() {
      track_ = 0L;
    }

    public static final int SEGMENT_FIELD_NUMBER = 2;
    private long segment_;
    @java.lang.Override
    public long getSegment() {
      return segment_;
    }
    private void setSegment(long value) {
      segment_ = value;
    }
    private void clearSegment() {
      segment_ = 0L;
    }

    public static final int REQUESTID_FIELD_NUMBER = 3;
    private int requestId_;
    @java.lang.Override
    public int getRequestId() {
      return requestId_;
    }
    private void setRequestId(int value) {
      requestId_ = value;
    }
    private void clearRequestId() {
      requestId_ = 0;
    }

    public static final int CHUNKBATCH_FIELD_NUMBER = 4;
    private java.lang.String chunkBatch_;
    @java.lang.Override
    public java.lang.String getChunkBatch() {
      return chunkBatch_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getChunkBatchBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(chunkBatch_);
    }
    private void setChunkBatch(
        java.lang.String value) {
      Objects.requireNonNull(value);
      chunkBatch_ = value;
    }
    private void clearChunkBatch() {
      chunkBatch_ = getDefaultInstance().getChunkBatch();
    }
    private void setChunkBatchBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      checkByteStringIsUtf8(value);
      chunkBatch_ = value.toStringUtf8();
    }

    public static final int ISSAFE_FIELD_NUMBER = 5;
    private boolean isSafe_;
    @java.lang.Override
    public boolean getIsSafe() {
      return isSafe_;
    }
    private void setIsSafe(boolean value) {
      isSafe_ = value;
    }
    private void clearIsSafe() {
      isSafe_ = false;
    }

    @java.lang.Override
    public void writeTo(CodedOutputStream output) throws IOException {
      if (track_ != 0L) {
        output.writeInt64(1, getTrack());
      }
      if (segment_ != 0L) {
        output.writeInt64(2, getSegment());
      }
      if (requestId_ != 0) {
        output.writeInt32(3, getRequestId());
      }
      if (!chunkBatch_.isEmpty()) {
        output.writeString(4, getChunkBatch());
      }
      if (isSafe_ != false) {
        output.writeBool(5, getIsSafe());
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (track_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, getTrack());
      }
      if (segment_ != 0L) {
        size += CodedOutputStream.computeInt64Size(2, getSegment());
      }
      if (requestId_ != 0) {
        size += CodedOutputStream.computeInt32Size(3, getRequestId());
      }
      if (!chunkBatch_.isEmpty()) {
        size += CodedOutputStream.computeStringSize(4, getChunkBatch());
      }
      if (isSafe_ != false) {
        size += CodedOutputStream.computeBoolSize(5, getIsSafe());
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest, Builder> implements
        io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequestOrBuilder {
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public long getTrack() {
        return instance.getTrack();
      }
      public Builder setTrack(long value) {
        copyOnWrite();
        instance.setTrack(value);
        return this;
      }
      public Builder clearTrack() {
        copyOnWrite();
        instance.clearTrack();
        return this;
      }
      @java.lang.Override
      public long getSegment() {
        return instance.getSegment();
      }
      public Builder setSegment(long value) {
        copyOnWrite();
        instance.setSegment(value);
        return this;
      }
      public Builder clearSegment() {
        copyOnWrite();
        instance.clearSegment();
        return this;
      }
      @java.lang.Override
      public int getRequestId() {
        return instance.getRequestId();
      }
      public Builder setRequestId(int value) {
        copyOnWrite();
        instance.setRequestId(value);
        return this;
      }
      public Builder clearRequestId() {
        copyOnWrite();
        instance.clearRequestId();
        return this;
      }
      @java.lang.Override
      public java.lang.String getChunkBatch() {
        return instance.getChunkBatch();
      }
      public Builder setChunkBatch(java.lang.String value) {
        copyOnWrite();
        instance.setChunkBatch(value);
        return this;
      }
      public Builder clearChunkBatch() {
        copyOnWrite();
        instance.clearChunkBatch();
        return this;
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getChunkBatchBytes() {
        return instance.getChunkBatchBytes();
      }
      public Builder setChunkBatchBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setChunkBatchBytes(value);
        return this;
      }
      @java.lang.Override
      public boolean getIsSafe() {
        return instance.getIsSafe();
      }
      public Builder setIsSafe(boolean value) {
        copyOnWrite();
        instance.setIsSafe(value);
        return this;
      }
      public Builder clearIsSafe() {
        copyOnWrite();
        instance.clearIsSafe();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
          io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest other = (io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest) arg1;
          track_ = visitor.visitLong(track_ != 0L, track_,
              other.track_ != 0L, other.track_);
          segment_ = visitor.visitLong(segment_ != 0L, segment_,
              other.segment_ != 0L, other.segment_);
          requestId_ = visitor.visitInt(requestId_ != 0, requestId_,
              other.requestId_ != 0, other.requestId_);
          chunkBatch_ = visitor.visitString(!chunkBatch_.isEmpty(), chunkBatch_,
              !other.chunkBatch_.isEmpty(), other.chunkBatch_);
          isSafe_ = visitor.visitBoolean(isSafe_ != false, isSafe_,
              other.isSafe_ != false, other.isSafe_);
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
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  track_ = input.readInt64();
                  break;
                }
                case 16: {
                  segment_ = input.readInt64();
                  break;
                }
                case 24: {
                  requestId_ = input.readInt32();
                  break;
                }
                case 34: {
                  chunkBatch_ = input.readStringRequireUtf8();
                  break;
                }
                case 40: {
                  isSafe_ = input.readBool();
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
          com.google.protobuf.Parser<io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest> parser = PARSER;
          if (parser == null) {
            synchronized (io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest.class) {
              parser = PARSER;
              if (parser == null) {
                parser = new DefaultInstanceBasedParser<io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest>(DEFAULT_INSTANCE);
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

    private static final io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new ChunksRequest();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static io.dravoza.dna.schemas.P2PProtocolMessages.ChunksRequest getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<ChunksRequest> PARSER;

    public static com.google.protobuf.Parser<ChunksRequest> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

}

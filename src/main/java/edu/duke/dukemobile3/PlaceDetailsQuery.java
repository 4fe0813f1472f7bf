/*
 * Builds a GraphQL request that looks up one record by id through search(byId:$placeId), and turns
 * the JSON reply into a tree of immutable value objects. The tree is Data, then Search, then
 * Locations, then a list of Record, which holds AsPlace or AsLocation; AsPlace then holds a list
 * of AttrSchedule, and each of those holds a list of Hour. Each value class pairs a static
 * $responseFields array with a Mapper that reads fields in array order and a marshaller that
 * writes them back in the same order, so the two must stay in step with the array. Builder
 * produces the placeId Input, the constructor wraps it in Variables, and every parse overload ends
 * in SimpleOperationResponseParser, which uses Data.Mapper.
 */
package edu.duke.dukemobile3;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Place Details Query
 */
public final class PlaceDetailsQuery implements Query<PlaceDetailsQuery.Data, PlaceDetailsQuery.Data, PlaceDetailsQuery.Variables> {
  /**
   * The query, compressed into a single line.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query PlaceDetails($placeId: String) {\n"
        + "  search(byId:$placeId) {\n"
        + "    __typename\n"
        + "    locations {\n"
        + "      __typename\n"
        + "      records {\n"
        + "        __typename\n"
        + "        id\n"
        + "        nameDisplay\n"
        + "        campusLocation\n"
        + "        bldgId\n"
        + "        type\n"
        + "        ... on Place {\n"
        + "          attrPhone\n"
        + "          attrOpenNow\n"
        + "          attrOpenMessage\n"
        + "          attrMoreInfoUrl\n"
        + "          attrSchedule {\n"
        + "            __typename\n"
        + "            dateFormat\n"
        + "            date\n"
        + "            hours {\n"
        + "              __typename\n"
        + "              endTime\n"
        + "              startTime\n"
        + "              rangeFormat\n"
        + "            }\n"
        + "          }\n"
        + "        }\n"
        + "      }\n"
        + "    }\n"
        + "  }\n"
        + "}"
  );

  /**
   * The query id, used for persisted query support.
   */
  public static final String OPERATION_ID = "a979d765ef434041fd42cb88b4be68ef32136d98f1aebc2b0a1bed9eeaf15135";

  /**
   * Fixed operation name returned by name(); it matches the name after "query" in QUERY_DOCUMENT,
   * so changing one without the other makes them disagree.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "PlaceDetails";
    }
  };

  /**
   * Set once in the constructor and never replaced, so variables() returns the same instance on
   * every call.
   */
  private final PlaceDetailsQuery.Variables variables;

  /**
   * Takes an Input, not a raw String, so a caller can tell an omitted id (Input.absent()) apart
   * from a supplied one; Builder is the usual way to get here.
   */
  public PlaceDetailsQuery(@NotNull Input<String> placeId) {
    // The Input wrapper itself must not be null; an absent id is expressed by an absent Input,
    // never by passing null here.
    Utils.checkNotNull(placeId, "placeId == null");
    variables = new PlaceDetailsQuery.Variables(placeId);
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public PlaceDetailsQuery.Variables variables() {
    return variables;
  }

  @NotNull
  @Override
  public ResponseFieldMapper<PlaceDetailsQuery.Data> responseFieldMapper() {
    // Returns a fresh Data.Mapper on every call, and its constructor builds the whole chain of
    // child mappers (Search, Locations, Record, AsPlace, AsLocation, AttrSchedule, Hour).
    return new PlaceDetailsQuery.Data.Mapper();
  }

  /**
   * The builder starts with an absent placeId, so build() with no setter called gives a query that
   * sends no placeId variable.
   */
  @NotNull
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @NotNull
  @Override
  public Response<PlaceDetailsQuery.Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Main parse path: the parser reads the JSON reply and uses this query's responseFieldMapper()
    // to build Data; the other three parse overloads all end up here.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @NotNull
  @Override
  public Response<PlaceDetailsQuery.Data> parse(@NotNull ByteString byteString,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Wraps the bytes in an okio Buffer so the ByteString form shares the BufferedSource path
    // above instead of a second parser.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @NotNull
  @Override
  public Response<PlaceDetailsQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
    // Uses ScalarTypeAdapters.DEFAULT when the caller supplies none.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @NotNull
  @Override
  public Response<PlaceDetailsQuery.Data> parse(@NotNull ByteString byteString) throws IOException {
    // Default adapters, then the ByteString overload, which in turn wraps the bytes and reaches
    // the BufferedSource overload.
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @NotNull
  @Override
  public ByteString composeRequestBody(@Nullable ScalarTypeAdapters scalarTypeAdapters) {
    // Passes autoPersistQueries=false and withQueryDocument=true, going by the parameter order of
    // the three-argument overload below, so this body carries the full QUERY_DOCUMENT text.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @NotNull
  @Override
  public ByteString composeRequestBody() {
    // Same as the overload above with the default adapters; the body includes the query text and
    // does not ask for persisted queries.
    return composeRequestBody(ScalarTypeAdapters.DEFAULT);
  }

  @NotNull
  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries,
      boolean withQueryDocument, @Nullable ScalarTypeAdapters scalarTypeAdapters) {
    // Passes the caller's flags through unchanged, for callers that want persisted-query behaviour
    // keyed by OPERATION_ID.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
        scalarTypeAdapters);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public PlaceDetailsQuery.Data wrapData(PlaceDetailsQuery.Data data) {
    // Data is both the raw data type and the returned type in this Query's type parameters, so
    // there is nothing to convert and the same object comes back.
    return data;
  }

  /**
   * Record variant used whenever the Place type condition in Record.Mapper does not match; it
   * carries only the six fields that every record has.
   */
  public static class AsLocation implements PlaceDetailsQuery.Record {
    /**
     * Field table shared by the Mapper and the marshaller, which both index it by position (0 to
     * 5). The fourth argument is the optional flag: only __typename is false, which matches the
     * constructor requiring it.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("nameDisplay", "nameDisplay", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("campusLocation", "campusLocation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("bldgId", "bldgId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Always non-null, because the constructor rejects null; equals and hashCode rely on this and
     * call its methods without a null check.
     */
    final String __typename;

    final String id;

    final String nameDisplay;

    final String campusLocation;

    final String bldgId;

    final String type;

    /**
     * Cached result of toString(). It is volatile so a string built by one thread is seen by
     * others; two threads may both build it, which gives equal strings.
     */
    private transient volatile String $toString;

    /**
     * Cached hash, valid only once $hashCodeMemoized is true; a separate flag is used because 0 is
     * a legitimate hash value and cannot mean "not computed".
     */
    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is checked; every other field may be null and is stored as given.
     */
    public AsLocation(@NotNull String __typename, @Nullable String id, @Nullable String nameDisplay,
        @Nullable String campusLocation, @Nullable String bldgId, @Nullable String type) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
      this.nameDisplay = nameDisplay;
      this.campusLocation = campusLocation;
      this.bldgId = bldgId;
      this.type = type;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String id() {
      return this.id;
    }

    @Nullable
    public String nameDisplay() {
      return this.nameDisplay;
    }

    @Nullable
    public String campusLocation() {
      return this.campusLocation;
    }

    @Nullable
    public String bldgId() {
      return this.bldgId;
    }

    @Nullable
    public String type() {
      return this.type;
    }

    /**
     * Writes the fields back out in $responseFields order, index by index; if that array is
     * reordered, these indices must follow it.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.AsLocation.this.__typename);
          writer.writeString($responseFields[1], PlaceDetailsQuery.AsLocation.this.id);
          writer.writeString($responseFields[2], PlaceDetailsQuery.AsLocation.this.nameDisplay);
          writer.writeString($responseFields[3], PlaceDetailsQuery.AsLocation.this.campusLocation);
          writer.writeString($responseFields[4], PlaceDetailsQuery.AsLocation.this.bldgId);
          writer.writeString($responseFields[5], PlaceDetailsQuery.AsLocation.this.type);
        }
      };
    }

    @Override
    public String toString() {
      // Built lazily on first call and then reused; safe to cache because every field is final.
      if ($toString == null) {
        $toString = "AsLocation{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "nameDisplay=" + nameDisplay + ", "
          + "campusLocation=" + campusLocation + ", "
          + "bldgId=" + bldgId + ", "
          + "type=" + type
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.AsLocation) {
        PlaceDetailsQuery.AsLocation that = (PlaceDetailsQuery.AsLocation) o;
        // __typename is compared without a null check because the constructor guarantees it; each
        // other field counts as equal when both sides are null or when equals holds.
        return this.__typename.equals(that.__typename)
         && (this.id == null ? that.id == null : this.id.equals(that.id))
         && (this.nameDisplay == null ? that.nameDisplay == null : this.nameDisplay.equals(that.nameDisplay))
         && (this.campusLocation == null ? that.campusLocation == null : this.campusLocation.equals(that.campusLocation))
         && (this.bldgId == null ? that.bldgId == null : this.bldgId.equals(that.bldgId))
         && (this.type == null ? that.type == null : this.type.equals(that.type));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's hash,
      // with null fields adding 0; int overflow simply wraps. Field order matters, so swapping two
      // fields' values changes the result.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : this.id.hashCode();
        h *= 1000003;
        h ^= (nameDisplay == null) ? 0 : this.nameDisplay.hashCode();
        h *= 1000003;
        h ^= (campusLocation == null) ? 0 : this.campusLocation.hashCode();
        h *= 1000003;
        h ^= (bldgId == null) ? 0 : this.bldgId.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : this.type.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the six fields in $responseFields order and builds the value; a null __typename from
     * the reply would make the constructor throw.
     */
    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.AsLocation> {
      @Override
      @NotNull
      public PlaceDetailsQuery.AsLocation map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        String id = reader.readString($responseFields[1]);
        String nameDisplay = reader.readString($responseFields[2]);
        String campusLocation = reader.readString($responseFields[3]);
        String bldgId = reader.readString($responseFields[4]);
        String type = reader.readString($responseFields[5]);
        return new PlaceDetailsQuery.AsLocation(__typename, id, nameDisplay, campusLocation, bldgId, type);
      }
    }
  }

  /**
   * One time span inside a schedule entry; startTime, endTime and rangeFormat are kept as raw
   * strings and are not parsed here.
   */
  public static class Hour {
    /**
     * Four entries indexed 0 to 3 by the Mapper and the marshaller; only __typename is
     * non-optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("endTime", "endTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("startTime", "startTime", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("rangeFormat", "rangeFormat", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    final String endTime;

    final String startTime;

    final String rangeFormat;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Only __typename is required; a reply may leave out any of the time strings.
     */
    public Hour(@NotNull String __typename, @Nullable String endTime, @Nullable String startTime,
        @Nullable String rangeFormat) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.endTime = endTime;
      this.startTime = startTime;
      this.rangeFormat = rangeFormat;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String endTime() {
      return this.endTime;
    }

    @Nullable
    public String startTime() {
      return this.startTime;
    }

    @Nullable
    public String rangeFormat() {
      return this.rangeFormat;
    }

    /**
     * Writes the four strings in table order; this is the marshaller that AttrSchedule's list
     * writer calls for each Hour.
     */
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.Hour.this.__typename);
          writer.writeString($responseFields[1], PlaceDetailsQuery.Hour.this.endTime);
          writer.writeString($responseFields[2], PlaceDetailsQuery.Hour.this.startTime);
          writer.writeString($responseFields[3], PlaceDetailsQuery.Hour.this.rangeFormat);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Hour{"
          + "__typename=" + __typename + ", "
          + "endTime=" + endTime + ", "
          + "startTime=" + startTime + ", "
          + "rangeFormat=" + rangeFormat
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.Hour) {
        PlaceDetailsQuery.Hour that = (PlaceDetailsQuery.Hour) o;
        // Null-safe field by field, the same rule as the other value classes: two nulls are equal,
        // and a null is never equal to a non-null.
        return this.__typename.equals(that.__typename)
         && (this.endTime == null ? that.endTime == null : this.endTime.equals(that.endTime))
         && (this.startTime == null ? that.startTime == null : this.startTime.equals(that.startTime))
         && (this.rangeFormat == null ? that.rangeFormat == null : this.rangeFormat.equals(that.rangeFormat));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same multiply-by-1000003-then-XOR scheme over four fields, computed once and then cached.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (endTime == null) ? 0 : this.endTime.hashCode();
        h *= 1000003;
        h ^= (startTime == null) ? 0 : this.startTime.hashCode();
        h *= 1000003;
        h ^= (rangeFormat == null) ? 0 : this.rangeFormat.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Stateless, so AttrSchedule.Mapper keeps one instance and reuses it for every hour in a list.
     */
    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.Hour> {
      @Override
      @NotNull
      public PlaceDetailsQuery.Hour map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        String endTime = reader.readString($responseFields[1]);
        String startTime = reader.readString($responseFields[2]);
        String rangeFormat = reader.readString($responseFields[3]);
        return new PlaceDetailsQuery.Hour(__typename, endTime, startTime, rangeFormat);
      }
    }
  }

  /**
   * One schedule entry: a date with its format string and a list of Hour spans; AsPlace holds a
   * list of these.
   */
  public static class AttrSchedule {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("dateFormat", "dateFormat", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("date", "date", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("hours", "hours", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    final String dateFormat;

    final String date;

    /**
     * Stored as the exact list reference passed in, which may be null when the reply has no hours.
     */
    final List<PlaceDetailsQuery.Hour> hours;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * No checks on date, dateFormat or hours; only __typename must be non-null.
     */
    public AttrSchedule(@NotNull String __typename, @Nullable String dateFormat,
        @Nullable String date, @Nullable List<PlaceDetailsQuery.Hour> hours) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.dateFormat = dateFormat;
      this.date = date;
      this.hours = hours;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String dateFormat() {
      return this.dateFormat;
    }

    @Nullable
    public String date() {
      return this.date;
    }

    @Nullable
    public List<PlaceDetailsQuery.Hour> hours() {
      return this.hours;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.AttrSchedule.this.__typename);
          writer.writeString($responseFields[1], PlaceDetailsQuery.AttrSchedule.this.dateFormat);
          writer.writeString($responseFields[2], PlaceDetailsQuery.AttrSchedule.this.date);
          // Each list item is cast to Hour and written through that Hour's own marshaller, so a
          // list holding any other type would fail at the cast.
          writer.writeList($responseFields[3], PlaceDetailsQuery.AttrSchedule.this.hours, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((PlaceDetailsQuery.Hour) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AttrSchedule{"
          + "__typename=" + __typename + ", "
          + "dateFormat=" + dateFormat + ", "
          + "date=" + date + ", "
          + "hours=" + hours
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.AttrSchedule) {
        PlaceDetailsQuery.AttrSchedule that = (PlaceDetailsQuery.AttrSchedule) o;
        return this.__typename.equals(that.__typename)
         && (this.dateFormat == null ? that.dateFormat == null : this.dateFormat.equals(that.dateFormat))
         && (this.date == null ? that.date == null : this.date.equals(that.date))
         && (this.hours == null ? that.hours == null : this.hours.equals(that.hours));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (dateFormat == null) ? 0 : this.dateFormat.hashCode();
        h *= 1000003;
        h ^= (date == null) ? 0 : this.date.hashCode();
        h *= 1000003;
        // Uses List.hashCode, which combines the Hour hashes in order, so the same hours in
        // another order give another hash.
        h ^= (hours == null) ? 0 : this.hours.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.AttrSchedule> {
      /**
       * One Hour mapper created with this Mapper and shared by every list item read below.
       */
      final PlaceDetailsQuery.Hour.Mapper hourFieldMapper = new PlaceDetailsQuery.Hour.Mapper();

      @Override
      @NotNull
      public PlaceDetailsQuery.AttrSchedule map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        String dateFormat = reader.readString($responseFields[1]);
        String date = reader.readString($responseFields[2]);
        // readList calls this reader once per list element, and each element is read as a nested
        // object through the shared Hour mapper.
        List<PlaceDetailsQuery.Hour> hours = reader.readList($responseFields[3], new ResponseReader.ListReader<PlaceDetailsQuery.Hour>() {
          @Override
          public PlaceDetailsQuery.Hour read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<PlaceDetailsQuery.Hour>() {
              @Override
              public PlaceDetailsQuery.Hour read(ResponseReader reader) {
                return hourFieldMapper.map(reader);
              }
            });
          }
        });
        return new PlaceDetailsQuery.AttrSchedule(__typename, dateFormat, date, hours);
      }
    }
  }

  /**
   * Record variant chosen when the record's __typename satisfies the Place condition; it repeats
   * the six shared fields and adds the place-only fields requested by the "... on Place" block.
   */
  public static class AsPlace implements PlaceDetailsQuery.Record {
    /**
     * Eleven entries: 0 to 5 match AsLocation's table, 6 to 9 are scalars (index 7 is the only
     * Boolean), and 10 is the attrSchedule list; Mapper and marshaller both rely on these
     * positions.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("nameDisplay", "nameDisplay", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("campusLocation", "campusLocation", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("bldgId", "bldgId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("attrPhone", "attrPhone", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("attrOpenNow", "attrOpenNow", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("attrOpenMessage", "attrOpenMessage", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("attrMoreInfoUrl", "attrMoreInfoUrl", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("attrSchedule", "attrSchedule", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    final String id;

    final String nameDisplay;

    final String campusLocation;

    final String bldgId;

    final String type;

    final String attrPhone;

    /**
     * Boxed Boolean, so there are three states: true, false, or null when the reply leaves it out.
     */
    final Boolean attrOpenNow;

    final String attrOpenMessage;

    final String attrMoreInfoUrl;

    /**
     * List of schedule entries kept exactly as read; it may be null.
     */
    final List<PlaceDetailsQuery.AttrSchedule> attrSchedule;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * As in the other value classes, only __typename is checked; the ten other arguments are
     * stored as given.
     */
    public AsPlace(@NotNull String __typename, @Nullable String id, @Nullable String nameDisplay,
        @Nullable String campusLocation, @Nullable String bldgId, @Nullable String type,
        @Nullable String attrPhone, @Nullable Boolean attrOpenNow, @Nullable String attrOpenMessage,
        @Nullable String attrMoreInfoUrl, @Nullable List<PlaceDetailsQuery.AttrSchedule> attrSchedule) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.id = id;
      this.nameDisplay = nameDisplay;
      this.campusLocation = campusLocation;
      this.bldgId = bldgId;
      this.type = type;
      this.attrPhone = attrPhone;
      this.attrOpenNow = attrOpenNow;
      this.attrOpenMessage = attrOpenMessage;
      this.attrMoreInfoUrl = attrMoreInfoUrl;
      this.attrSchedule = attrSchedule;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String id() {
      return this.id;
    }

    @Nullable
    public String nameDisplay() {
      return this.nameDisplay;
    }

    @Nullable
    public String campusLocation() {
      return this.campusLocation;
    }

    @Nullable
    public String bldgId() {
      return this.bldgId;
    }

    @Nullable
    public String type() {
      return this.type;
    }

    @Nullable
    public String attrPhone() {
      return this.attrPhone;
    }

    @Nullable
    public Boolean attrOpenNow() {
      return this.attrOpenNow;
    }

    @Nullable
    public String attrOpenMessage() {
      return this.attrOpenMessage;
    }

    @Nullable
    public String attrMoreInfoUrl() {
      return this.attrMoreInfoUrl;
    }

    @Nullable
    public List<PlaceDetailsQuery.AttrSchedule> attrSchedule() {
      return this.attrSchedule;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.AsPlace.this.__typename);
          writer.writeString($responseFields[1], PlaceDetailsQuery.AsPlace.this.id);
          writer.writeString($responseFields[2], PlaceDetailsQuery.AsPlace.this.nameDisplay);
          writer.writeString($responseFields[3], PlaceDetailsQuery.AsPlace.this.campusLocation);
          writer.writeString($responseFields[4], PlaceDetailsQuery.AsPlace.this.bldgId);
          writer.writeString($responseFields[5], PlaceDetailsQuery.AsPlace.this.type);
          writer.writeString($responseFields[6], PlaceDetailsQuery.AsPlace.this.attrPhone);
          // attrOpenNow is the only field written with writeBoolean, matching its forBoolean entry
          // at index 7.
          writer.writeBoolean($responseFields[7], PlaceDetailsQuery.AsPlace.this.attrOpenNow);
          writer.writeString($responseFields[8], PlaceDetailsQuery.AsPlace.this.attrOpenMessage);
          writer.writeString($responseFields[9], PlaceDetailsQuery.AsPlace.this.attrMoreInfoUrl);
          // Each item is cast to AttrSchedule and written through its own marshaller, which in
          // turn writes its nested Hour list.
          writer.writeList($responseFields[10], PlaceDetailsQuery.AsPlace.this.attrSchedule, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((PlaceDetailsQuery.AttrSchedule) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Includes attrSchedule through List.toString, so the text nests each AttrSchedule and
        // Hour string.
        $toString = "AsPlace{"
          + "__typename=" + __typename + ", "
          + "id=" + id + ", "
          + "nameDisplay=" + nameDisplay + ", "
          + "campusLocation=" + campusLocation + ", "
          + "bldgId=" + bldgId + ", "
          + "type=" + type + ", "
          + "attrPhone=" + attrPhone + ", "
          + "attrOpenNow=" + attrOpenNow + ", "
          + "attrOpenMessage=" + attrOpenMessage + ", "
          + "attrMoreInfoUrl=" + attrMoreInfoUrl + ", "
          + "attrSchedule=" + attrSchedule
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.AsPlace) {
        PlaceDetailsQuery.AsPlace that = (PlaceDetailsQuery.AsPlace) o;
        return this.__typename.equals(that.__typename)
         && (this.id == null ? that.id == null : this.id.equals(that.id))
         && (this.nameDisplay == null ? that.nameDisplay == null : this.nameDisplay.equals(that.nameDisplay))
         && (this.campusLocation == null ? that.campusLocation == null : this.campusLocation.equals(that.campusLocation))
         && (this.bldgId == null ? that.bldgId == null : this.bldgId.equals(that.bldgId))
         && (this.type == null ? that.type == null : this.type.equals(that.type))
         && (this.attrPhone == null ? that.attrPhone == null : this.attrPhone.equals(that.attrPhone))
         && (this.attrOpenNow == null ? that.attrOpenNow == null : this.attrOpenNow.equals(that.attrOpenNow))
         && (this.attrOpenMessage == null ? that.attrOpenMessage == null : this.attrOpenMessage.equals(that.attrOpenMessage))
         && (this.attrMoreInfoUrl == null ? that.attrMoreInfoUrl == null : this.attrMoreInfoUrl.equals(that.attrMoreInfoUrl))
         && (this.attrSchedule == null ? that.attrSchedule == null : this.attrSchedule.equals(that.attrSchedule));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Hashes the eleven fields in declaration order with the same 1000003 multiply-and-XOR
      // scheme; a null field contributes 0 after the multiply.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        h ^= (id == null) ? 0 : this.id.hashCode();
        h *= 1000003;
        h ^= (nameDisplay == null) ? 0 : this.nameDisplay.hashCode();
        h *= 1000003;
        h ^= (campusLocation == null) ? 0 : this.campusLocation.hashCode();
        h *= 1000003;
        h ^= (bldgId == null) ? 0 : this.bldgId.hashCode();
        h *= 1000003;
        h ^= (type == null) ? 0 : this.type.hashCode();
        h *= 1000003;
        h ^= (attrPhone == null) ? 0 : this.attrPhone.hashCode();
        h *= 1000003;
        h ^= (attrOpenNow == null) ? 0 : this.attrOpenNow.hashCode();
        h *= 1000003;
        h ^= (attrOpenMessage == null) ? 0 : this.attrOpenMessage.hashCode();
        h *= 1000003;
        h ^= (attrMoreInfoUrl == null) ? 0 : this.attrMoreInfoUrl.hashCode();
        h *= 1000003;
        h ^= (attrSchedule == null) ? 0 : this.attrSchedule.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.AsPlace> {
      /**
       * One AttrSchedule mapper for this Mapper, reused for every schedule entry; it carries its
       * own reused Hour mapper.
       */
      final PlaceDetailsQuery.AttrSchedule.Mapper attrScheduleFieldMapper = new PlaceDetailsQuery.AttrSchedule.Mapper();

      @Override
      @NotNull
      public PlaceDetailsQuery.AsPlace map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        String id = reader.readString($responseFields[1]);
        String nameDisplay = reader.readString($responseFields[2]);
        String campusLocation = reader.readString($responseFields[3]);
        String bldgId = reader.readString($responseFields[4]);
        String type = reader.readString($responseFields[5]);
        String attrPhone = reader.readString($responseFields[6]);
        // readBoolean matches the forBoolean entry; reading this index as a string would not fit
        // the field's declared type.
        Boolean attrOpenNow = reader.readBoolean($responseFields[7]);
        String attrOpenMessage = reader.readString($responseFields[8]);
        String attrMoreInfoUrl = reader.readString($responseFields[9]);
        // Reads each list element as a nested object through the shared AttrSchedule mapper, which
        // reads that entry's hours in turn.
        List<PlaceDetailsQuery.AttrSchedule> attrSchedule = reader.readList($responseFields[10], new ResponseReader.ListReader<PlaceDetailsQuery.AttrSchedule>() {
          @Override
          public PlaceDetailsQuery.AttrSchedule read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<PlaceDetailsQuery.AttrSchedule>() {
              @Override
              public PlaceDetailsQuery.AttrSchedule read(ResponseReader reader) {
                return attrScheduleFieldMapper.map(reader);
              }
            });
          }
        });
        return new PlaceDetailsQuery.AsPlace(__typename, id, nameDisplay, campusLocation, bldgId, type, attrPhone, attrOpenNow, attrOpenMessage, attrMoreInfoUrl, attrSchedule);
      }
    }
  }

  /**
   * Shared view over AsPlace and AsLocation, exposing the six fields both carry; callers need an
   * instanceof check on AsPlace to reach the place-only fields.
   */
  public interface Record {
    @NotNull
    String __typename();

    @Nullable
    String id();

    @Nullable
    String nameDisplay();

    @Nullable
    String campusLocation();

    @Nullable
    String bldgId();

    @Nullable
    String type();

    /**
     * Each variant supplies its own marshaller, which lets Locations write a mixed list without
     * knowing which variant each item is.
     */
    ResponseFieldMarshaller marshaller();

    /**
     * Chooses the concrete Record for one list element: it tries AsPlace first and falls back to
     * AsLocation.
     */
    final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.Record> {
      /**
       * A single fragment entry whose only condition is a type condition on "Place"; readFragment
       * checks it against the element's __typename.
       */
      static final ResponseField[] $responseFields = {
        ResponseField.forFragment("__typename", "__typename", Arrays.asList(new ResponseField.Condition[] {
          ResponseField.Condition.typeCondition(new String[] {
            "Place"
          })
        }))
      };

      /**
       * Both variant mappers are created once per Record.Mapper and reused for every element of
       * the records list.
       */
      final PlaceDetailsQuery.AsPlace.Mapper asPlaceFieldMapper = new PlaceDetailsQuery.AsPlace.Mapper();

      final PlaceDetailsQuery.AsLocation.Mapper asLocationFieldMapper = new PlaceDetailsQuery.AsLocation.Mapper();

      @Override
      public PlaceDetailsQuery.Record map(ResponseReader reader) {
        // readFragment gives a non-null AsPlace only when the Place condition is met; otherwise it
        // gives null, and the branch below handles that.
        PlaceDetailsQuery.AsPlace asPlace = reader.readFragment($responseFields[0], new ResponseReader.ObjectReader<PlaceDetailsQuery.AsPlace>() {
          @Override
          public PlaceDetailsQuery.AsPlace read(ResponseReader reader) {
            return asPlaceFieldMapper.map(reader);
          }
        });
        // A non-null result means the element is a Place, and its eleven fields have already been
        // read, so it is returned straight away.
        if (asPlace != null) {
          return asPlace;
        }
        // Any other __typename is read with the same reader as an AsLocation, so place-only fields
        // in such an element are ignored.
        return asLocationFieldMapper.map(reader);
      }
    }
  }

  /**
   * Holds the list of matching records under search.locations; the list may hold both variants
   * side by side.
   */
  public static class Locations {
    /**
     * Two entries: a required __typename and an optional records list.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("records", "records", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    /**
     * Stored as the given reference and may be null; elements are typed as Record, so each one is
     * either an AsPlace or an AsLocation.
     */
    final List<PlaceDetailsQuery.Record> records;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Locations(@NotNull String __typename, @Nullable List<PlaceDetailsQuery.Record> records) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.records = records;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public List<PlaceDetailsQuery.Record> records() {
      return this.records;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.Locations.this.__typename);
          // Each element is cast to Record and written with its own marshaller, so AsPlace
          // elements write all eleven fields and AsLocation elements write six.
          writer.writeList($responseFields[1], PlaceDetailsQuery.Locations.this.records, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Object item : items) {
                listItemWriter.writeObject(((PlaceDetailsQuery.Record) item).marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Locations{"
          + "__typename=" + __typename + ", "
          + "records=" + records
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.Locations) {
        PlaceDetailsQuery.Locations that = (PlaceDetailsQuery.Locations) o;
        return this.__typename.equals(that.__typename)
         && (this.records == null ? that.records == null : this.records.equals(that.records));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        // List.hashCode depends on element order and on each element's own hash, so the same
        // records in another order give another hash.
        h ^= (records == null) ? 0 : this.records.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.Locations> {
      /**
       * One Record mapper shared by all elements; it makes the Place-or-location choice separately
       * for each element.
       */
      final PlaceDetailsQuery.Record.Mapper recordFieldMapper = new PlaceDetailsQuery.Record.Mapper();

      @Override
      @NotNull
      public PlaceDetailsQuery.Locations map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        // For each list element, readObject opens the nested object and hands it to the Record
        // mapper.
        List<PlaceDetailsQuery.Record> records = reader.readList($responseFields[1], new ResponseReader.ListReader<PlaceDetailsQuery.Record>() {
          @Override
          public PlaceDetailsQuery.Record read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<PlaceDetailsQuery.Record>() {
              @Override
              public PlaceDetailsQuery.Record read(ResponseReader reader) {
                return recordFieldMapper.map(reader);
              }
            });
          }
        });
        return new PlaceDetailsQuery.Locations(__typename, records);
      }
    }
  }

  /**
   * The object returned by search(byId:...): a required __typename plus at most one Locations
   * object.
   */
  public static class Search {
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("locations", "locations", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    /**
     * A single nested object, not a list; null when the reply carries no locations.
     */
    final PlaceDetailsQuery.Locations locations;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Search(@NotNull String __typename, @Nullable PlaceDetailsQuery.Locations locations) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.locations = locations;
    }

    /**
     * __typename name
     */
    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public PlaceDetailsQuery.Locations locations() {
      return this.locations;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], PlaceDetailsQuery.Search.this.__typename);
          // When locations is null, the writer is given a null marshaller instead of a nested
          // object.
          writer.writeObject($responseFields[1], PlaceDetailsQuery.Search.this.locations != null ? PlaceDetailsQuery.Search.this.locations.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Search{"
          + "__typename=" + __typename + ", "
          + "locations=" + locations
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.Search) {
        PlaceDetailsQuery.Search that = (PlaceDetailsQuery.Search) o;
        return this.__typename.equals(that.__typename)
         && (this.locations == null ? that.locations == null : this.locations.equals(that.locations));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= this.__typename.hashCode();
        h *= 1000003;
        // With locations null the result is ((1 * 1000003) ^ t) * 1000003, where t is the
        // __typename hash, since a null field adds 0.
        h ^= (locations == null) ? 0 : this.locations.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.Search> {
      /**
       * Reused Locations mapper; it owns the Record mapper used for each record.
       */
      final PlaceDetailsQuery.Locations.Mapper locationsFieldMapper = new PlaceDetailsQuery.Locations.Mapper();

      @Override
      @NotNull
      public PlaceDetailsQuery.Search map(ResponseReader reader) {
        String __typename = reader.readString($responseFields[0]);
        // readObject runs the nested mapper over the locations object.
        PlaceDetailsQuery.Locations locations = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<PlaceDetailsQuery.Locations>() {
          @Override
          public PlaceDetailsQuery.Locations read(ResponseReader reader) {
            return locationsFieldMapper.map(reader);
          }
        });
        return new PlaceDetailsQuery.Search(__typename, locations);
      }
    }
  }

  /**
   * Root of the parsed reply; it holds only the search result, and its Mapper is the one
   * responseFieldMapper() returns.
   */
  public static class Data implements Operation.Data {
    /**
     * The search field's arguments map byId to a variable reference (kind "Variable", variableName
     * "placeId") instead of a literal value, so the argument's value comes from this query's
     * variables.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("search", "search", new UnmodifiableMapBuilder<String, Object>(1)
        .put("byId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "placeId")
        .build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final PlaceDetailsQuery.Search search;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Unlike the nested classes there is no required __typename here; search alone may be null.
     */
    public Data(@Nullable PlaceDetailsQuery.Search search) {
      this.search = search;
    }

    @Nullable
    public PlaceDetailsQuery.Search search() {
      return this.search;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null search is written as a null object, in the same way as Search.locations.
          writer.writeObject($responseFields[0], PlaceDetailsQuery.Data.this.search != null ? PlaceDetailsQuery.Data.this.search.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "search=" + search
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof PlaceDetailsQuery.Data) {
        PlaceDetailsQuery.Data that = (PlaceDetailsQuery.Data) o;
        return (this.search == null ? that.search == null : this.search.equals(that.search));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // For a Data with null search: h = 1 * 1000003 = 1000003, then XOR 0 leaves 1000003, which
        // is cached.
        h ^= (search == null) ? 0 : this.search.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<PlaceDetailsQuery.Data> {
      /**
       * Top of the mapper chain; creating it creates every mapper below it once.
       */
      final PlaceDetailsQuery.Search.Mapper searchFieldMapper = new PlaceDetailsQuery.Search.Mapper();

      @Override
      @NotNull
      public PlaceDetailsQuery.Data map(ResponseReader reader) {
        // Reads the search field as a nested object; the reader resolves its byId argument from
        // the placeId variable.
        PlaceDetailsQuery.Search search = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<PlaceDetailsQuery.Search>() {
          @Override
          public PlaceDetailsQuery.Search read(ResponseReader reader) {
            return searchFieldMapper.map(reader);
          }
        });
        // Wraps the result even when search is null, so parsing gives a Data object, never a null
        // Data.
        return new PlaceDetailsQuery.Data(search);
      }
    }
  }

  /**
   * Holds the single placeId input and exposes it two ways: as a map for valueMap() and as a
   * marshaller that writes the request's variables.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Insertion-ordered map that is filled once in the constructor and handed out only through an
     * unmodifiable view.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final Input<String> placeId;

    Variables(@NotNull Input<String> placeId) {
      this.placeId = placeId;
      // Only a defined Input is added: an absent one leaves the map empty, so no placeId key
      // exists at all. A defined Input is added even when its value is null.
      if (placeId.defined) {
        this.valueMap.put("placeId", placeId.value);
      }
    }

    public Input<String> placeId() {
      return placeId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Read-only wrapper over the live map; it is not a copy, but nothing in this class changes
      // the map after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Same rule as the constructor: an absent placeId writes nothing, while a defined one
          // writes its value, which may be null.
          if (placeId.defined) {
            writer.writeString("placeId", placeId.value);
          }
        }
      };
    }
  }

  public static final class Builder {
    /**
     * Absent by default, so build() without a setter sends no placeId.
     */
    private Input<String> placeId = Input.absent();

    Builder() {
    }

    /**
     * Wraps a plain String through Input.fromNullable, so callers need not build an Input
     * themselves.
     */
    public Builder placeId(@Nullable String placeId) {
      this.placeId = Input.fromNullable(placeId);
      return this;
    }

    /**
     * Takes an Input as is, so the caller decides between absent and defined; a null Input is
     * rejected right away and not when build() runs.
     */
    public Builder placeIdInput(@NotNull Input<String> placeId) {
      this.placeId = Utils.checkNotNull(placeId, "placeId == null");
      return this;
    }

    public PlaceDetailsQuery build() {
      // Each call makes a new query from the current placeId Input, so one builder can produce
      // several queries.
      return new PlaceDetailsQuery(placeId);
    }
  }
}

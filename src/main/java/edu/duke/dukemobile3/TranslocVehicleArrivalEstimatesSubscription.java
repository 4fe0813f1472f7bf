/*
 * Defines a GraphQL subscription operation, built on the Apollo runtime, that asks for arrival
 * estimates at a set of stops and turns each pushed response into immutable Java objects. A caller
 * builds the operation through the constructor or Builder with a non-null stops string, which
 * becomes the only variable in Variables and is sent alongside QUERY_DOCUMENT when
 * composeRequestBody is called. Incoming payloads go through parse, which hands the stream to the
 * Apollo parser, and that parser calls responseFieldMapper to walk the nested Mapper classes: Data
 * reads one wrapper object, the wrapper reads a list of Data1, and each Data1 reads a list of
 * Arrival. Each model class can also write itself back out through its marshaller, using the same
 * $responseFields array that its Mapper reads with.
 */
package edu.duke.dukemobile3;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.Subscription;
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

/**
 * Uses Data as both the raw and the wrapped result type, so the runtime gets back exactly the
 * object the mapper built.
 */
public final class TranslocVehicleArrivalEstimatesSubscription implements Subscription<TranslocVehicleArrivalEstimatesSubscription.Data, TranslocVehicleArrivalEstimatesSubscription.Data, TranslocVehicleArrivalEstimatesSubscription.Variables> {
  /**
   * Fixed identifier that operationId() returns and that the request body composer can send to
   * identify this operation; keep it paired with QUERY_DOCUMENT.
   */
  public static final String OPERATION_ID = "7464a5f4f069298f764ccaa1c0c3585c054cd1f283b7007abae13c2e5271fa64";

  /**
   * Minified once when the class loads. Every field selected here has a matching entry in the
   * $responseFields array of the class for that level, and the mappers read by those response
   * names, so renaming or adding a field here means updating the matching array, constructor,
   * marshaller and mapper together. Each level selects __typename because the constructors below
   * refuse a null value for it.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "subscription TranslocVehicleArrivalEstimates($stops: String!) {\n"
        + "  translocArrivalEstimates(stops:$stops) {\n"
        + "    __typename\n"
        + "    data {\n"
        + "      __typename\n"
        + "      agencyId\n"
        + "      arrivals {\n"
        + "        __typename\n"
        + "        arrivalAt\n"
        + "        routeName\n"
        + "        routeId\n"
        + "        routeColor\n"
        + "        vehicleId\n"
        + "      }\n"
        + "    }\n"
        + "  }\n"
        + "}"
  );

  /**
   * Shared name object returned by name(), one instance for all operations of this class.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "TranslocVehicleArrivalEstimates";
    }
  };

  /**
   * Created once in the constructor and never replaced, so variables() returns the same instance
   * for the life of the operation.
   */
  private final TranslocVehicleArrivalEstimatesSubscription.Variables variables;

  /**
   * Rejects a null stops value before any Variables object is created, so every constructed
   * operation has a usable variable. An empty string is not rejected here.
   */
  public TranslocVehicleArrivalEstimatesSubscription(String stops) {
    Utils.checkNotNull(stops, "stops == null");
    variables = new TranslocVehicleArrivalEstimatesSubscription.Variables(stops);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Identity mapping, because the wrapped type and the raw data type are both Data.
   */
  @Override
  public TranslocVehicleArrivalEstimatesSubscription.Data wrapData(TranslocVehicleArrivalEstimatesSubscription.Data data) {
    return data;
  }

  @Override
  public TranslocVehicleArrivalEstimatesSubscription.Variables variables() {
    return variables;
  }

  /**
   * Returns a fresh root mapper on each call; that mapper builds its child mappers as fields, so
   * one call yields the whole chain Data, wrapper, Data1, Arrival.
   */
  @Override
  public ResponseFieldMapper<TranslocVehicleArrivalEstimatesSubscription.Data> responseFieldMapper() {
    return new TranslocVehicleArrivalEstimatesSubscription.Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * All the other parse overloads end here; the Apollo parser reads the envelope and uses
   * responseFieldMapper to build the Data, with the given adapters handling custom scalars.
   */
  @Override
  public Response<TranslocVehicleArrivalEstimatesSubscription.Data> parse(BufferedSource source,
      ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<TranslocVehicleArrivalEstimatesSubscription.Data> parse(ByteString byteString,
      ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer so the byte-string overload can reuse the stream-based
    // parse path.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<TranslocVehicleArrivalEstimatesSubscription.Data> parse(BufferedSource source)
      throws IOException {
    // Falls back to the default scalar adapters, which is enough here because every field in this
    // operation is a built-in String, Int or list.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<TranslocVehicleArrivalEstimatesSubscription.Data> parse(ByteString byteString)
      throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody() {
    // Defaults are no automatic persisted-query mode and the full query document included in the
    // body.
    return composeRequestBody(false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    return composeRequestBody(false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      ScalarTypeAdapters scalarTypeAdapters) {
    // The composer reads operationId, queryDocument and variables from this object to build the
    // request body, so these must stay consistent.
    return OperationRequestBodyComposer.compose(
        this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Holds the single stops argument in two forms: a name-to-value map for the runtime and a
   * marshaller that writes it as JSON input. Adding a variable means updating the constructor,
   * valueMap and marshaller together.
   */
  public static final class Variables extends Operation.Variables {
    /**
     * Transient so it is left out of Java serialization; the linked map keeps keys in insertion
     * order, so valueMap iterates in the order variables were added.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final String stops;

    Variables(String stops) {
      this.stops = stops;
      // The key must match the variable name used in QUERY_DOCUMENT and in the argument map of
      // Data.$responseFields.
      this.valueMap.put("stops", stops);
    }

    public String stops() {
      return stops;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Exposes a read-only view so callers cannot change the variables after construction.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the value under the same key as valueMap; the constructor path has already
          // rejected null.
          writer.writeString("stops", stops);
        }
      };
    }
  }

  /**
   * Response data of the subscription, holding the arrival estimates for the requested stops.
   */
  public static class Data implements Operation.Data {
    /**
     * Describes the one root field: its arguments map says the stops argument takes its value from
     * the operation variable named stops rather than a literal, and the true flag marks the field
     * as nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("translocArrivalEstimates", "translocArrivalEstimates", new UnmodifiableMapBuilder<String, Object>(1)
        .put("stops", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "stops")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates translocArrivalEstimates;

    public Data(TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates translocArrivalEstimates) {
      this.translocArrivalEstimates = translocArrivalEstimates;
    }

    public TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates translocArrivalEstimates() {
      return this.translocArrivalEstimates;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Passes a null marshaller when the root field is absent, so the writer records the
          // field as null instead of failing.
          writer.writeObject($responseFields[0], translocArrivalEstimates != null ? translocArrivalEstimates.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Built lazily and cached; this is sound because every field is final. Two threads may both
      // build the string, but they produce equal values and the volatile write publishes one of
      // them.
      if ($toString == null) {
        $toString = "Data{"
          + "translocArrivalEstimates=" + translocArrivalEstimates
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof TranslocVehicleArrivalEstimatesSubscription.Data) {
        TranslocVehicleArrivalEstimatesSubscription.Data that = (TranslocVehicleArrivalEstimatesSubscription.Data) o;
        // A null wrapper equals only another null wrapper, matching the nullable root field.
        return ((this.translocArrivalEstimates == null) ? (that.translocArrivalEstimates == null) : this.translocArrivalEstimates.equals(that.translocArrivalEstimates));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Memoized on first use. With a null field the result is 1 × 1000003 = 1000003; otherwise it
      // is 1000003 XOR the field's hash. The flag is written after $hashCode, so a reader that
      // sees the flag also sees the value.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (translocArrivalEstimates == null) ? 0 : translocArrivalEstimates.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    /**
     * Keeps one child mapper and reuses it for every response this mapper reads.
     */
    public static final class Mapper implements ResponseFieldMapper<TranslocVehicleArrivalEstimatesSubscription.Data> {
      final TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates.Mapper translocArrivalEstimatesFieldMapper = new TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates.Mapper();

      @Override
      public TranslocVehicleArrivalEstimatesSubscription.Data map(ResponseReader reader) {
        // The object reader runs on the nested reader positioned inside the root field and hands
        // it to the child mapper.
        final TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates translocArrivalEstimates = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates>() {
          @Override
          public TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates read(ResponseReader reader) {
            return translocArrivalEstimatesFieldMapper.map(reader);
          }
        });
        return new TranslocVehicleArrivalEstimatesSubscription.Data(translocArrivalEstimates);
      }
    }
  }

  /**
   * Wrapper object under the root field, carrying the GraphQL type name and an optional list of
   * Data1 entries.
   */
  public static class TranslocArrivalEstimates {
    /**
     * The false flag on __typename makes it required, which the constructor enforces; the true
     * flag on data lets the whole list be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("data", "data", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    final List<TranslocVehicleArrivalEstimatesSubscription.Data1> data;

    public TranslocArrivalEstimates(String __typename,
        List<TranslocVehicleArrivalEstimatesSubscription.Data1> data) {
      // Throws NullPointerException with the given message when the type name is missing, so
      // equals and hashCode can dereference it without a check.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.data = data;
    }

    public String __typename() {
      return this.__typename;
    }

    public List<TranslocVehicleArrivalEstimatesSubscription.Data1> data() {
      return this.data;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each list element writes itself through its own marshaller, so nested Arrival objects
          // are written by the same recursion that read them.
          writer.writeList($responseFields[1], data, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (TranslocVehicleArrivalEstimatesSubscription.Data1 $item : (List<TranslocVehicleArrivalEstimatesSubscription.Data1>) items) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "TranslocArrivalEstimates{"
          + "__typename=" + __typename + ", "
          + "data=" + data
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates) {
        TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates that = (TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates) o;
        // Calls equals on __typename directly because the constructor guarantees it is non-null;
        // data is compared null-safely.
        return this.__typename.equals(that.__typename)
         && ((this.data == null) ? (that.data == null) : this.data.equals(that.data));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same 1000003 multiply-then-XOR scheme as Data, applied to the fields in declaration order,
      // so equal objects get equal hashes.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (data == null) ? 0 : data.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates> {
      /**
       * Reused for every list element, so one Data1 mapper serves all entries in a response.
       */
      final TranslocVehicleArrivalEstimatesSubscription.Data1.Mapper data1FieldMapper = new TranslocVehicleArrivalEstimatesSubscription.Data1.Mapper();

      @Override
      public TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates map(
          ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The list reader is called once per element; each element is read as a nested object and
        // mapped by the shared Data1 mapper.
        final List<TranslocVehicleArrivalEstimatesSubscription.Data1> data = reader.readList($responseFields[1], new ResponseReader.ListReader<TranslocVehicleArrivalEstimatesSubscription.Data1>() {
          @Override
          public TranslocVehicleArrivalEstimatesSubscription.Data1 read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<TranslocVehicleArrivalEstimatesSubscription.Data1>() {
              @Override
              public TranslocVehicleArrivalEstimatesSubscription.Data1 read(
                  ResponseReader reader) {
                return data1FieldMapper.map(reader);
              }
            });
          }
        });
        // Passing a null __typename here makes the constructor throw, so a response missing that
        // field fails during mapping rather than later.
        return new TranslocVehicleArrivalEstimatesSubscription.TranslocArrivalEstimates(__typename, data);
      }
    }
  }

  /**
   * One entry of the data list: required type name, nullable integer agencyId and a nullable list
   * of Arrival objects.
   */
  public static class Data1 {
    /**
     * Index order in this array is the contract used by both the marshaller and the mapper: 0 is
     * __typename, 1 is agencyId, 2 is arrivals.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("agencyId", "agencyId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("arrivals", "arrivals", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    /**
     * Boxed Integer so a missing or null agencyId stays null instead of becoming 0.
     */
    final Integer agencyId;

    final List<TranslocVehicleArrivalEstimatesSubscription.Arrival> arrivals;

    public Data1(String __typename, Integer agencyId,
        List<TranslocVehicleArrivalEstimatesSubscription.Arrival> arrivals) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.agencyId = agencyId;
      this.arrivals = arrivals;
    }

    public String __typename() {
      return this.__typename;
    }

    public Integer agencyId() {
      return this.agencyId;
    }

    public List<TranslocVehicleArrivalEstimatesSubscription.Arrival> arrivals() {
      return this.arrivals;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Takes the boxed value, so a null agencyId is written as null.
          writer.writeInt($responseFields[1], agencyId);
          writer.writeList($responseFields[2], arrivals, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              for (TranslocVehicleArrivalEstimatesSubscription.Arrival $item : (List<TranslocVehicleArrivalEstimatesSubscription.Arrival>) items) {
                listItemWriter.writeObject($item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data1{"
          + "__typename=" + __typename + ", "
          + "agencyId=" + agencyId + ", "
          + "arrivals=" + arrivals
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof TranslocVehicleArrivalEstimatesSubscription.Data1) {
        TranslocVehicleArrivalEstimatesSubscription.Data1 that = (TranslocVehicleArrivalEstimatesSubscription.Data1) o;
        // Every nullable field is compared with the same null-safe pattern; all three must match
        // for equality.
        return this.__typename.equals(that.__typename)
         && ((this.agencyId == null) ? (that.agencyId == null) : this.agencyId.equals(that.agencyId))
         && ((this.arrivals == null) ? (that.arrivals == null) : this.arrivals.equals(that.arrivals));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Three multiply-XOR rounds, one per field; a null agencyId or arrivals contributes 0 to its
      // round.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (agencyId == null) ? 0 : agencyId.hashCode();
        h *= 1000003;
        h ^= (arrivals == null) ? 0 : arrivals.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<TranslocVehicleArrivalEstimatesSubscription.Data1> {
      /**
       * Single Arrival mapper shared by every element of the arrivals list.
       */
      final TranslocVehicleArrivalEstimatesSubscription.Arrival.Mapper arrivalFieldMapper = new TranslocVehicleArrivalEstimatesSubscription.Arrival.Mapper();

      @Override
      public TranslocVehicleArrivalEstimatesSubscription.Data1 map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Read as a boxed Integer, so a null agencyId in the payload reaches the constructor as
        // null.
        final Integer agencyId = reader.readInt($responseFields[1]);
        // Same per-element nested read as the data list above, delegating each item to the shared
        // Arrival mapper.
        final List<TranslocVehicleArrivalEstimatesSubscription.Arrival> arrivals = reader.readList($responseFields[2], new ResponseReader.ListReader<TranslocVehicleArrivalEstimatesSubscription.Arrival>() {
          @Override
          public TranslocVehicleArrivalEstimatesSubscription.Arrival read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<TranslocVehicleArrivalEstimatesSubscription.Arrival>() {
              @Override
              public TranslocVehicleArrivalEstimatesSubscription.Arrival read(ResponseReader reader) {
                return arrivalFieldMapper.map(reader);
              }
            });
          }
        });
        return new TranslocVehicleArrivalEstimatesSubscription.Data1(__typename, agencyId, arrivals);
      }
    }
  }

  /**
   * A single arrival estimate. Apart from the required type name, every field, including
   * arrivalAt, is kept as a nullable raw String with no parsing or validation.
   */
  public static class Arrival {
    /**
     * Indexes 0 to 5 run __typename, arrivalAt, routeName, routeId, routeColor, vehicleId; the
     * marshaller and mapper rely on this exact order.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("arrivalAt", "arrivalAt", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("routeName", "routeName", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("routeId", "routeId", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("routeColor", "routeColor", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("vehicleId", "vehicleId", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;

    final String arrivalAt;

    final String routeName;

    final String routeId;

    final String routeColor;

    final String vehicleId;

    public Arrival(String __typename, String arrivalAt, String routeName, String routeId,
        String routeColor, String vehicleId) {
      // Only the type name is checked; all other values may be null and are stored as given.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.arrivalAt = arrivalAt;
      this.routeName = routeName;
      this.routeId = routeId;
      this.routeColor = routeColor;
      this.vehicleId = vehicleId;
    }

    public String __typename() {
      return this.__typename;
    }

    public String arrivalAt() {
      return this.arrivalAt;
    }

    public String routeName() {
      return this.routeName;
    }

    public String routeId() {
      return this.routeId;
    }

    public String routeColor() {
      return this.routeColor;
    }

    public String vehicleId() {
      return this.vehicleId;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes fields in the same index order the mapper reads them, so writing and then
          // reading an Arrival gives back an equal object.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], arrivalAt);
          writer.writeString($responseFields[2], routeName);
          writer.writeString($responseFields[3], routeId);
          writer.writeString($responseFields[4], routeColor);
          writer.writeString($responseFields[5], vehicleId);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Arrival{"
          + "__typename=" + __typename + ", "
          + "arrivalAt=" + arrivalAt + ", "
          + "routeName=" + routeName + ", "
          + "routeId=" + routeId + ", "
          + "routeColor=" + routeColor + ", "
          + "vehicleId=" + vehicleId
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof TranslocVehicleArrivalEstimatesSubscription.Arrival) {
        TranslocVehicleArrivalEstimatesSubscription.Arrival that = (TranslocVehicleArrivalEstimatesSubscription.Arrival) o;
        // Type name compared directly because it is never null; the other five fields each use
        // null-safe comparison.
        return this.__typename.equals(that.__typename)
         && ((this.arrivalAt == null) ? (that.arrivalAt == null) : this.arrivalAt.equals(that.arrivalAt))
         && ((this.routeName == null) ? (that.routeName == null) : this.routeName.equals(that.routeName))
         && ((this.routeId == null) ? (that.routeId == null) : this.routeId.equals(that.routeId))
         && ((this.routeColor == null) ? (that.routeColor == null) : this.routeColor.equals(that.routeColor))
         && ((this.vehicleId == null) ? (that.vehicleId == null) : this.vehicleId.equals(that.vehicleId));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Six multiply-XOR rounds in field order. For example, if every optional field is null,
        // the value becomes the type-name round followed by five rounds of multiplying by 1000003
        // and XOR with 0.
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (arrivalAt == null) ? 0 : arrivalAt.hashCode();
        h *= 1000003;
        h ^= (routeName == null) ? 0 : routeName.hashCode();
        h *= 1000003;
        h ^= (routeId == null) ? 0 : routeId.hashCode();
        h *= 1000003;
        h ^= (routeColor == null) ? 0 : routeColor.hashCode();
        h *= 1000003;
        h ^= (vehicleId == null) ? 0 : vehicleId.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public static final class Mapper implements ResponseFieldMapper<TranslocVehicleArrivalEstimatesSubscription.Arrival> {
      @Override
      public TranslocVehicleArrivalEstimatesSubscription.Arrival map(ResponseReader reader) {
        // Reads all six fields by index before constructing, so a missing type name fails only
        // when the constructor runs.
        final String __typename = reader.readString($responseFields[0]);
        final String arrivalAt = reader.readString($responseFields[1]);
        final String routeName = reader.readString($responseFields[2]);
        final String routeId = reader.readString($responseFields[3]);
        final String routeColor = reader.readString($responseFields[4]);
        final String vehicleId = reader.readString($responseFields[5]);
        return new TranslocVehicleArrivalEstimatesSubscription.Arrival(__typename, arrivalAt, routeName, routeId, routeColor, vehicleId);
      }
    }
  }

  /**
   * Builder for {@link TranslocVehicleArrivalEstimatesSubscription}.
   */
  public static final class Builder {
    /**
     * Starts out null and stays null until stops(...) is called.
     */
    private String stops;

    Builder() {
    }

    /**
     * Accepts any value, null included, and returns the same builder for chaining; validation
     * waits until build().
     */
    public Builder stops(String stops) {
      this.stops = stops;
      return this;
    }

    public TranslocVehicleArrivalEstimatesSubscription build() {
      // Fails at build time with the same message the constructor uses, so a builder that never
      // received stops cannot produce an operation.
      Utils.checkNotNull(stops, "stops == null");
      return new TranslocVehicleArrivalEstimatesSubscription(stops);
    }
  }
}

/*
 * Defines the AllTranslocRoutes GraphQL query for the Apollo client: its text, id and name, and
 * how a JSON reply becomes typed objects. Apollo builds the request with composeRequestBody, then
 * calls parse, which uses responseFieldMapper. Data.Mapper reads the translocRoutes object through
 * TranslocRoutes.Mapper, which reads each list entry through Data1.Mapper. In each class, the
 * index order of $responseFields is used by both its Mapper and its marshaller, so the arrays must
 * stay in step with the query text. The value classes are immutable and compute toString and
 * hashCode lazily, caching each result once.
 */
package edu.duke.dukemobile3;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllTranslocRoutesQuery implements Query<AllTranslocRoutesQuery.Data, AllTranslocRoutesQuery.Data, Operation.Variables> {
    /**
     * A fixed id returned by operationId(). The body composer uses it when automatic persisted
     * queries are turned on.
     */
    public static final String OPERATION_ID = "f67c3542f400eea1f3ea19d6253d40404ba9b94aba46552ede999c19cd7a52f1";

    /**
     * minify collapses the whitespace of the query text. The query asks for __typename at each
     * object level, and the mappers read it as a required field.
     */
    public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify("query AllTranslocRoutes {\n  translocRoutes {\n    __typename\n    apiVersion\n    error\n    data {\n      __typename\n      routeId\n      longName\n      type\n      color\n    }\n  }\n}");

    /**
     * Returned by name() as the operationName Apollo puts on the request.
     */
    public static final OperationName OPERATION_NAME = new OperationName() {
        @Override
        public String name() {
            return "AllTranslocRoutes";
        }
    };

    /**
     * The query takes no arguments, so the shared empty variables object is enough.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    @NotNull
    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @NotNull
    @Override
    public Operation.Variables variables() {
        return variables;
    }

    @NotNull
    @Override
    public ResponseFieldMapper<AllTranslocRoutesQuery.Data> responseFieldMapper() {
        // A fresh mapper is built on each call; it holds only its child mapper and no per-response
        // state.
        return new AllTranslocRoutesQuery.Data.Mapper();
    }

    /**
     * Builder carries no settings, so build() simply returns a new query instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    @NotNull
    @Override
    public OperationName name() {
        return OPERATION_NAME;
    }

    @Override
    public Response<AllTranslocRoutesQuery.Data> parse(@NotNull BufferedSource source,
                                                       @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
        // Parses the whole JSON reply, maps its data part through responseFieldMapper, and returns
        // an Apollo Response.
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
    }

    @Override
    public Response<AllTranslocRoutesQuery.Data> parse(@NotNull ByteString byteString,
                                                       @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
        // The ByteString overloads write the bytes into an okio Buffer and reuse the
        // BufferedSource path. The one-argument overloads fill in ScalarTypeAdapters.DEFAULT.
        return parse(new Buffer().write(byteString), scalarTypeAdapters);
    }

    @Override
    public Response<AllTranslocRoutesQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
        return parse(source, ScalarTypeAdapters.DEFAULT);
    }

    @Override
    public Response<AllTranslocRoutesQuery.Data> parse(@NotNull ByteString byteString) throws IOException {
        return parse(byteString, ScalarTypeAdapters.DEFAULT);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
        // With autoPersistQueries false and withQueryDocument true, the body carries the full
        // query text.
        return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody() {
        return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
                                         @NotNull ScalarTypeAdapters scalarTypeAdapters) {
        // Lets the caller choose persisted-query behaviour and whether the query text is included.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
    }

    @NotNull
    @Override
    public String operationId() {
        return OPERATION_ID;
    }

    @NotNull
    @Override
    public AllTranslocRoutesQuery.Data wrapData(@Nullable AllTranslocRoutesQuery.Data data) {
        // The wrapped type is Data itself, so the value is returned unchanged, including null.
        return data;
    }

    public static final class Builder {
        Builder() {
        }

        public AllTranslocRoutesQuery build() {
            return new AllTranslocRoutesQuery();
        }
    }

    public static class Data implements Operation.Data {
        /**
         * The single top-level field is marked nullable (the true flag), so a missing or null
         * translocRoutes yields null instead of a failure.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forObject("translocRoutes", "translocRoutes", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        final TranslocRoutes translocRoutes;

        /**
         * These caches are transient so they are never serialized. They are volatile so a value
         * computed on one thread is seen by others; a race only computes the same result twice.
         */
        private transient volatile String $toString;

        private transient volatile int $hashCode;

        /**
         * A separate flag is needed because 0 is a valid hash value and cannot mean "not yet
         * computed".
         */
        private transient volatile boolean $hashCodeMemoized;

        public Data(@Nullable TranslocRoutes translocRoutes) {
            this.translocRoutes = translocRoutes;
        }

        @Nullable
        public TranslocRoutes translocRoutes() {
            return translocRoutes;
        }

        @NotNull
        @Override
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // A null translocRoutes is written as null instead of calling a marshaller on
                    // it.
                    writer.writeObject($responseFields[0], translocRoutes != null ? translocRoutes.marshaller() : null);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data{"
                        + "translocRoutes=" + translocRoutes
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                // Two Data objects are equal when both hold null or when their TranslocRoutes are
                // equal.
                return ((this.translocRoutes == null) ? (that.translocRoutes == null) : this.translocRoutes.equals(that.translocRoutes));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // Starts at 1, multiplies by 1000003, then XORs in the field's hash. For a null
                // translocRoutes the result is 1 * 1000003 ^ 0 = 1000003.
                int h = 1;
                h *= 1000003;
                h ^= (translocRoutes == null) ? 0 : translocRoutes.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<AllTranslocRoutesQuery.Data> {
            /**
             * Created once per Data.Mapper and reused for each map call.
             */
            final TranslocRoutes.Mapper translocRoutesFieldMapper = new TranslocRoutes.Mapper();

            @Override
            public AllTranslocRoutesQuery.Data map(ResponseReader reader) {
                // The ObjectReader runs only for a present JSON object; a null value gives a null
                // translocRoutes.
                final TranslocRoutes translocRoutes = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<TranslocRoutes>() {
                    @Override
                    public TranslocRoutes read(ResponseReader reader) {
                        return translocRoutesFieldMapper.map(reader);
                    }
                });
                return new AllTranslocRoutesQuery.Data(translocRoutes);
            }
        }
    }

    public static class TranslocRoutes {
        /**
         * Only __typename is marked non-null (the false flag). Indexes 0 to 3 are the positions
         * the marshaller and Mapper below rely on.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("apiVersion", "apiVersion", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("error", "error", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forList("data", "data", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        final String __typename;

        final String apiVersion;

        final String error;

        final List<Data1> data;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public TranslocRoutes(@NotNull String __typename, @Nullable String apiVersion,
                              @Nullable String error, @Nullable List<Data1> data) {
            // The constructor rejects a null __typename, so every later use of that field can skip
            // null checks.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.apiVersion = apiVersion;
            this.error = error;
            // The list reference is stored as given.
            this.data = data;
        }

        @NotNull
        public String __typename() {
            return __typename;
        }

        @Nullable
        public String apiVersion() {
            return apiVersion;
        }

        @Nullable
        public String error() {
            return error;
        }

        @Nullable
        public List<Data1> data() {
            return data;
        }

        @NotNull
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], apiVersion);
                    writer.writeString($responseFields[2], error);
                    // The raw List from ListWriter is cast back to Data1, and each element is
                    // written through its own marshaller in list order.
                    writer.writeList($responseFields[3], data, new ResponseWriter.ListWriter() {
                        @Override
                        public void write(List items, ResponseWriter.ListItemWriter listWriter) {
                            for (Data1 data :(List<Data1>) items) {
                                listWriter.writeObject(data.marshaller());
                            }
                        }
                    });
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "TranslocRoutes{"
                        + "__typename=" + __typename + ", "
                        + "apiVersion=" + apiVersion + ", "
                        + "error=" + error + ", "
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
            if (o instanceof TranslocRoutes) {
                TranslocRoutes that = (TranslocRoutes) o;
                // __typename is compared directly because the constructor guarantees it is
                // non-null; the other fields use null-safe comparisons.
                return this.__typename.equals(that.__typename)
                        && ((this.apiVersion == null) ? (that.apiVersion == null) : this.apiVersion.equals(that.apiVersion))
                        && ((this.error == null) ? (that.error == null) : this.error.equals(that.error))
                        && ((this.data == null) ? (that.data == null) : this.data.equals(that.data));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // __typename needs no null test here, for the same reason as in equals.
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (apiVersion == null) ? 0 : apiVersion.hashCode();
                h *= 1000003;
                h ^= (error == null) ? 0 : error.hashCode();
                h *= 1000003;
                h ^= (data == null) ? 0 : data.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<TranslocRoutes> {
            /**
             * One Data1 mapper is reused for every element in the data list.
             */
            final Data1.Mapper routeFieldMapper = new Data1.Mapper();

            @Override
            public TranslocRoutes map(ResponseReader reader) {
                final String __typename = reader.readString($responseFields[0]);
                final String apiVersion = reader.readString($responseFields[1]);
                final String error = reader.readString($responseFields[2]);
                // readList calls this ListReader once per array element, and each element is read
                // as an object through routeFieldMapper.
                final List<Data1> data = reader.readList($responseFields[3], new ResponseReader.ListReader<Data1>() {
                    @Override
                    public Data1 read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Data1>() {
                            @Override
                            public Data1 read(ResponseReader reader) {
                                return routeFieldMapper.map(reader);
                            }
                        });
                    }
                });
                // A reply without __typename fails here, through the constructor's not-null check.
                return new TranslocRoutes(__typename, apiVersion, error, data);
            }
        }
    }

    public static class Data1 {
        /**
         * Five string fields. Only __typename is required; the order here fixes the indexes used
         * by marshaller and Mapper.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("routeId", "routeId", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("longName", "longName", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("type", "type", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("color", "color", null, true, Collections.<ResponseField.Condition>emptyList())
        };

        final String __typename;

        final String routeId;

        final String longName;

        final String type;

        final String color;

        private transient volatile String $toString;

        private transient volatile int $hashCode;

        private transient volatile boolean $hashCodeMemoized;

        public Data1(@NotNull String __typename, @Nullable String routeId, @Nullable String longName,
                     @Nullable String type, @Nullable String color) {
            // The same not-null rule as TranslocRoutes: only __typename may not be null.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.routeId = routeId;
            this.longName = longName;
            this.type = type;
            this.color = color;
        }

        @NotNull
        public String __typename() {
            return __typename;
        }

        @Nullable
        public String routeId() {
            return routeId;
        }

        @Nullable
        public String longName() {
            return longName;
        }

        @Nullable
        public String type() {
            return type;
        }

        @Nullable
        public String color() {
            return color;
        }

        @NotNull
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(ResponseWriter writer) {
                    // The fields are written in $responseFields index order, so the output matches
                    // the query's selection order.
                    writer.writeString($responseFields[0], __typename);
                    writer.writeString($responseFields[1], routeId);
                    writer.writeString($responseFields[2], longName);
                    writer.writeString($responseFields[3], type);
                    writer.writeString($responseFields[4], color);
                }
            };
        }

        @Override
        public String toString() {
            if ($toString == null) {
                $toString = "Data1{"
                        + "__typename=" + __typename + ", "
                        + "routeId=" + routeId + ", "
                        + "longName=" + longName + ", "
                        + "type=" + type + ", "
                        + "color=" + color
                        + "}";
            }
            return $toString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data1) {
                Data1 that = (Data1) o;
                // Each nullable field counts as equal when both sides are null or when the strings
                // are equal.
                return this.__typename.equals(that.__typename)
                        && ((this.routeId == null) ? (that.routeId == null) : this.routeId.equals(that.routeId))
                        && ((this.longName == null) ? (that.longName == null) : this.longName.equals(that.longName))
                        && ((this.type == null) ? (that.type == null) : this.type.equals(that.type))
                        && ((this.color == null) ? (that.color == null) : this.color.equals(that.color));
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (!$hashCodeMemoized) {
                // The same multiply-and-XOR scheme as the other classes, applied over five fields.
                // With all nullable fields null, each step after __typename only multiplies by
                // 1000003 and XORs in 0.
                int h = 1;
                h *= 1000003;
                h ^= __typename.hashCode();
                h *= 1000003;
                h ^= (routeId == null) ? 0 : routeId.hashCode();
                h *= 1000003;
                h ^= (longName == null) ? 0 : longName.hashCode();
                h *= 1000003;
                h ^= (type == null) ? 0 : type.hashCode();
                h *= 1000003;
                h ^= (color == null) ? 0 : color.hashCode();
                $hashCode = h;
                $hashCodeMemoized = true;
            }
            return $hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data1> {
            @Override
            public Data1 map(ResponseReader reader) {
                // Each field is read by its index in $responseFields, in the same order the
                // marshaller writes them.
                final String __typename = reader.readString($responseFields[0]);
                final String routeId = reader.readString($responseFields[1]);
                final String longName = reader.readString($responseFields[2]);
                final String type = reader.readString($responseFields[3]);
                final String color = reader.readString($responseFields[4]);
                return new Data1(__typename, routeId, longName, type, color);
            }
        }
    }
}

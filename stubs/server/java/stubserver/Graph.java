// Local stand-in for the campus GraphQL API (stubs/server): executes queries and subscription documents
// against the app's own schema (src/main/graphql/schema.graphqls) with data fetchers over the campus data.
package stubserver;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.execution.AsyncExecutionStrategy;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;
import graphql.schema.TypeResolver;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

final class Graph {
    final GraphQLSchema schema;
    private final GraphQL graphql;

    @SuppressWarnings("unchecked")
    Graph(Campus campus, Transit transit) {
        TypeResolver byRecordType = env -> {
            Map<String, Object> r = env.getObject();
            String name = switch (String.valueOf(r.get("type"))) {
                case "Buildings" -> "Building";
                case "Places" -> "Place";
                case "Rooms" -> "Room";
                default -> "Flyer";
            };
            return (GraphQLObjectType) env.getSchema().getType(name);
        };
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type("Query", t -> t
                        .dataFetcher("search", env -> campus.search(env.getArgument("text"), env.getArgument("byId"),
                                env.getArgument("byType"), env.getArgument("byCategory"), env.getArgument("rows"), env.getArgument("page")))
                        .dataFetcher("translocRoutes", env -> transit.routesResult(env.getArgument("routes")))
                        .dataFetcher("studentChecklist", env -> checklist(campus, env.getArgument("type"))))
                .type("Subscription", t -> t
                        .dataFetcher("translocVehicles", env -> transit.vehiclesResult(env.getArgument("routes")))
                        .dataFetcher("translocArrivalEstimates", env -> transit.arrivalsResult(env.getArgument("stops"))))
                .type("Location", t -> t.typeResolver(byRecordType))
                .build();
        schema = new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(readSchema()), wiring);
        // Subscription documents are resolved like queries: each execution gives the current snapshot,
        // and the websocket part pushes one snapshot per tick.
        graphql = GraphQL.newGraphQL(schema).subscriptionExecutionStrategy(new AsyncExecutionStrategy()).build();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> checklist(Campus campus, String type) {
        Map<String, Object> all = (Map<String, Object>) campus.raw.get("checklist");
        Map<String, Object> found = (Map<String, Object>) all.get(type == null ? "FIRSTYEAR" : type);
        if (found != null) {
            return found;
        }
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("systemMessage", "The " + type + " checklist is not available.");
        none.put("tasks", null);
        none.put("additionalResources", null);
        none.put("keys", null);
        return none;
    }

    /** The GraphQL response map ({"data":…} plus "errors" when any) for one request. */
    Map<String, Object> execute(String query, String operationName, Map<String, Object> variables) {
        ExecutionInput input = ExecutionInput.newExecutionInput()
                .query(query)
                .operationName(operationName)
                .variables(variables == null ? Map.of() : variables)
                .build();
        ExecutionResult result = graphql.execute(input);
        return result.toSpecification();
    }

    /**
     * The schema file: system property stubserver.schema, else src/main/graphql/schema.graphqls found from
     * the working directory or from where these classes were loaded, walking up the parent directories.
     */
    static String readSchema() {
        try {
            String prop = System.getProperty("stubserver.schema");
            if (prop != null) {
                return Files.readString(new File(prop).toPath(), StandardCharsets.UTF_8);
            }
            for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
                File f = new File(d, "src/main/graphql/schema.graphqls");
                if (f.isFile()) {
                    return Files.readString(f.toPath(), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the GraphQL schema", e);
        }
        throw new IllegalStateException("src/main/graphql/schema.graphqls not found (set -Dstubserver.schema=<file>)");
    }
}

// Stands in for the host platform: its start. "serve [port]" serves the REST resources under /api/rest,
// "job CODE" runs a job instance, "script CODE [Entity id]" runs a script with that entity in its context.
package org.cyberix.host;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.CDI;
import javax.ws.rs.Path;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.lang3.ClassUtils;

import org.cyberix.api.rest.IBaseRs;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptInstanceService;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;
import org.glassfish.jersey.server.model.ResourceMethod;
import org.jboss.weld.environment.se.Weld;

public final class Host {

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: Host serve [port] | job CODE | script CODE [Entity id]");
            return;
        }
        System.setProperty("org.jboss.logging.provider", "slf4j");
        new Weld().initialize();
        Persistence.factory();
        switch (args[0]) {
        case "serve":
            serve(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
            System.out.println("serving http://localhost:" + (args.length > 1 ? args[1] : "8080") + "/api/rest");
            Thread.currentThread().join();
            break;
        case "job":
            runJob(args[1]);
            System.exit(0);
            break;
        case "script":
            Map<String, Object> context = new HashMap<>();
            if (args.length > 3) {
                context.put(Script.CONTEXT_ENTITY, findEntity(args[2], Long.valueOf(args[3])));
            }
            System.out.println(runScript(args[1], context));
            System.exit(0);
            break;
        default:
            System.out.println("unknown command " + args[0]);
        }
    }

    /**
     * Each resource interface (the one with @Path) is served by its bean from the container, through a
     * proxy so that Jersey leaves the bean's injections to the container.
     */
    public static HttpServer serve(int port) {
        ResourceConfig config = new ResourceConfig().register(JacksonFeature.class);
        for (IBaseRs resource : CDI.current().select(IBaseRs.class, Any.Literal.INSTANCE)) {
            for (Class<?> type : ClassUtils.getAllInterfaces(resource.getClass())) {
                if (type.isAnnotationPresent(Path.class)) {
                    config.registerResources(handledBy(Resource.from(type), Persistence.delegating(type, () -> resource)));
                }
            }
        }
        return JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/api/rest/"), config);
    }

    private static Resource handledBy(Resource model, Object instance) {
        Resource.Builder builder = Resource.builder(model.getPath());
        for (ResourceMethod method : model.getResourceMethods()) {
            builder.addMethod(method.getHttpMethod()).consumes(method.getConsumedTypes()).produces(method.getProducedTypes())
                    .handledBy(instance, method.getInvocable().getDefinitionMethod());
        }
        model.getChildResources().forEach(child -> builder.addChildResource(handledBy(child, instance)));
        return builder.build();
    }

    /** Runs the job instance with that code, then the job instance that follows it, if execute left one. */
    public static JobExecutionResultImpl runJob(String code) throws Exception {
        JobInstance jobInstance = Persistence.inTransaction(() -> Persistence.current()
                .createQuery("from JobInstance where code = :code", JobInstance.class).setParameter("code", code).getSingleResult());
        Job job = (Job) EjbUtils.getServiceInterface(jobInstance.getJobTemplate());
        JobExecutionResultImpl result = job.run(jobInstance);
        System.out.println(result);
        if (jobInstance.getFollowingJob() != null) {
            runJob(jobInstance.getFollowingJob().getCode());
        }
        return result;
    }

    public static Map<String, Object> runScript(String code, Map<String, Object> context) {
        ((ScriptInstanceService) EjbUtils.getServiceInterface("ScriptInstanceService")).execute(code, context);
        return context;
    }

    private static Object findEntity(String entityName, Long id) throws Exception {
        return Persistence.inTransaction(() -> {
            Class<?> entityClass = Persistence.factory().getMetamodel().getEntities().stream()
                    .filter(entity -> entity.getName().equals(entityName)).findFirst().orElseThrow().getJavaType();
            return Persistence.current().find(entityClass, id);
        });
    }
}

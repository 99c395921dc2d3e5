// Stands in for the host platform: JPA on PostgreSQL, an EntityManager per thread, and its transactions.
package org.cyberix.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.ejb.SessionContext;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.cyberix.model.crm.Provider;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class Persistence {

    /** Run in this order once the factory is up: the host's tables, then the project's own. */
    private static final List<String> SCRIPTS = List.of("db/host.sql", "db/ve.sql");

    private static final ThreadLocal<EntityManager> CURRENT = new ThreadLocal<>();

    private static EntityManagerFactory factory;

    public static synchronized EntityManagerFactory factory() {
        if (factory == null) {
            Map<String, String> settings = new HashMap<>();
            settings.put("javax.persistence.jdbc.url", setting("db.url", "DB_URL",
                    "jdbc:postgresql://localhost:5432/" + setting("db.name", "DB_NAME", "ve") + "?stringtype=unspecified"));
            settings.put("javax.persistence.jdbc.user", setting("db.user", "DB_USER", "postgres"));
            settings.put("javax.persistence.jdbc.password", setting("db.password", "DB_PASSWORD", ""));
            factory = javax.persistence.Persistence.createEntityManagerFactory("host", settings);
            EntityManager em = factory.createEntityManager();
            em.getTransaction().begin();
            SCRIPTS.forEach(script -> runScript(em, script));
            em.getTransaction().commit();
            em.close();
        }
        return factory;
    }

    public static String setting(String property, String environment, String defaultValue) {
        String value = System.getProperty(property, System.getenv(environment));
        return value == null || value.isBlank() ? defaultValue : value;
    }

    public static EntityManager current() {
        EntityManager em = CURRENT.get();
        if (em == null || !em.isOpen()) {
            em = factory().createEntityManager();
            CURRENT.set(em);
        }
        return em;
    }

    /**
     * Joins the thread's transaction or runs the work in a new one; the outermost call commits, or
     * rolls back on an exception or when a joined call failed.
     */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        EntityTransaction tx = current().getTransaction();
        if (tx.isActive()) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                tx.setRollbackOnly();
                throw e;
            }
        }
        tx.begin();
        try {
            T result = work.call();
            if (tx.getRollbackOnly()) {
                tx.rollback();
            } else {
                tx.commit();
            }
            return result;
        } catch (Exception | Error e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            current().clear();
        }
    }

    private static void runScript(EntityManager em, String name) {
        try (InputStream in = Persistence.class.getClassLoader().getResourceAsStream(name)) {
            String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            em.unwrap(Session.class).doWork(connection -> connection.createStatement().execute(sql));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Produces
    public EntityManager entityManager() {
        return delegating(EntityManager.class, Persistence::current);
    }

    /** An object of that interface whose calls go to the target given at each call. */
    static <T> T delegating(Class<T> type, Supplier<Object> target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            try {
                return method.invoke(target.get(), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    /** The session context of a bean: only marking the calling thread's transaction for rollback. */
    @Produces
    public SessionContext sessionContext() {
        return (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(), new Class<?>[] { SessionContext.class },
                (proxy, method, args) -> {
                    // Unlike a container's SessionContext, where getRollbackOnly,
                    // getCallerPrincipal and the rest work, every call but setRollbackOnly throws
                    // UnsupportedOperationException here, even Object methods such as toString.
                    if (!method.getName().equals("setRollbackOnly")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    current().getTransaction().setRollbackOnly();
                    return null;
                });
    }

    @Produces
    public Logger logger(InjectionPoint injectionPoint) {
        Class<?> owner = injectionPoint.getBean() != null ? injectionPoint.getBean().getBeanClass()
                : injectionPoint.getMember().getDeclaringClass();
        return LoggerFactory.getLogger(owner);
    }

    /** The one provider row of the application, created when absent. */
    @Produces
    public Provider provider() throws Exception {
        return inTransaction(() -> {
            List<Provider> providers = current().createQuery("from Provider order by id", Provider.class).setMaxResults(1).getResultList();
            if (!providers.isEmpty()) {
                return providers.get(0);
            }
            Provider provider = new Provider();
            provider.setCode("DEFAULT");
            current().persist(provider);
            return provider;
        });
    }
}

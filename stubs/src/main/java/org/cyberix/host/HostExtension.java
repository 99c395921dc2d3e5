// Stands in for the host platform: makes @Stateless beans transactional (jobs run without one, as the host's
// job runner does), injects their @Resource fields and keeps entities out of the bean container.
package org.cyberix.host;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.literal.InjectLiteral;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;
import javax.enterprise.util.AnnotationLiteral;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.transaction.Transactional;

import org.cyberix.service.job.Job;

public class HostExtension implements Extension {

    <T> void addTransactions(@Observes @WithAnnotations(Stateless.class) ProcessAnnotatedType<T> type) {
        if (type.getAnnotatedType().isAnnotationPresent(Stateless.class)
                && !Job.class.isAssignableFrom(type.getAnnotatedType().getJavaClass())) {
            type.configureAnnotatedType().add(new TransactionalLiteral());
        }
    }

    <T> void injectResources(@Observes @WithAnnotations(Resource.class) ProcessAnnotatedType<T> type) {
        // Unlike an EE container, which looks @Resource fields up by JNDI name, this turns each
        // one into an @Inject point resolved by type among CDI beans, ignoring the annotation's
        // name and lookup.
        type.configureAnnotatedType().filterFields(field -> field.isAnnotationPresent(Resource.class))
                .forEach(field -> field.add(InjectLiteral.INSTANCE));
    }

    <T> void vetoEntities(@Observes @WithAnnotations({ Entity.class, MappedSuperclass.class, Embeddable.class }) ProcessAnnotatedType<T> type) {
        type.veto();
    }

    @SuppressWarnings("all")
    private static class TransactionalLiteral extends AnnotationLiteral<Transactional> implements Transactional {

        private static final long serialVersionUID = 1L;

        @Override
        public TxType value() {
            return TxType.REQUIRED;
        }

        @Override
        public Class[] rollbackOn() {
            return new Class[0];
        }

        @Override
        public Class[] dontRollbackOn() {
            return new Class[0];
        }
    }
}

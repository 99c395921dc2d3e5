// Stands in for the host platform: finds the tax of an operation: the tax class of its charge, then the tax mapped to that class.
package org.cyberix.service.tax;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.tax.Tax;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.model.tax.TaxMapping;

@Stateless
public class TaxMappingService {

    @Inject
    private EntityManager entityManager;

    public TaxInfo determineTax(WalletOperation walletOperation) {
        TaxClass taxClass = walletOperation.getChargeInstance() == null ? null : walletOperation.getChargeInstance().getTaxClass();
        if (taxClass == null) {
            return null;
        }
        return entityManager.createQuery("select m from TaxMapping m where m.taxClass = :taxClass order by m.id", TaxMapping.class)
                .setParameter("taxClass", taxClass).setMaxResults(1).getResultStream()
                .map(mapping -> new TaxInfo(taxClass, mapping.getTax())).findFirst().orElse(null);
    }

    public static class TaxInfo {

        public final TaxClass taxClass;
        public final Tax tax;

        public TaxInfo(TaxClass taxClass, Tax tax) {
            this.taxClass = taxClass;
            this.tax = tax;
        }
    }
}

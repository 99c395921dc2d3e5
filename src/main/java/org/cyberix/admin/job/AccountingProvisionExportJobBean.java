/*
 * Builds accounting provision CSV exports for one report end date from the
 * ct_accounting_provision_detail custom table. execute resolves the job parameters and, when no
 * end date is given, uses the last day of the previous month. It then calls
 * updateAccountingProvision, which sets client_account, positive and some poste_compt_code values
 * row by row. Only after that does it write the detailed and/or aggregated CSV files, whose
 * queries read client_account. Each report writes one file per year under rootDir, which execute
 * sets before any file is created, and marks the rows it read as exported. Ledger codes found
 * through TaxService are cached per tax and sign in postsComptesCache for the life of the bean
 * instance.
 */
package org.cyberix.admin.job;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.compta.CtAccountingProvisionDetailDto;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.slf4j.Logger;

/**
 * Stateless EJB job bean, but rootDir and postsComptesCache are instance fields, so they are kept
 * between calls served by the same pooled instance.
 */
@Stateless
public class AccountingProvisionExportJobBean extends BaseJobBean {


    /**
     * Format of report_id values, which are compared as strings: day, month and four-digit year
     * run together, so the last day of March gives "31", then "03", then the year.
     */
    private static final String PATTERN_DATE = "ddMMyyyy";
    /**
     * The eight selected columns are read by position in buildDto, so their order must match
     * indices 0 to 7 there; updateAccountingProvision appends extra "or report_id" clauses after
     * the :date condition.
     */
    private static final String SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID = "select subscription_code, start_report_date, end_report_date, amount, id, poste_compt_code, poste_compt_label, tax" +
            " from ct_accounting_provision_detail where report_id = :date ";
    /**
     * Five empty leading columns that every output line starts with.
     */
    private static final String EMPTY_COLS = ";;;;;";
    private static final String YYYYMMDD = "yyyyMMdd";
    /**
     * Amounts are written with two decimals using half-up rounding, e.g. 10.005 becomes 10.01 and
     * -10.005 becomes -10.01.
     */
    private static final int SCALE = 2;
    private static final RoundingMode ROUNDING_MODE = RoundingMode.HALF_UP;
    /**
     * Used to wrap extra report ids as SQL string literals when they are concatenated into the
     * query.
     */
    private static final String SINGLE_QUOTE = "'";
    private static final String CT_ACCOUNTING_PROVISION_DETAIL_TABLE = "ct_accounting_provision_detail";
    /**
     * Client account given to every row of a subscription whose summed amount is negative (see
     * updateAccountingProvisionBySelection).
     */
    private static final String POSITIF_POST_COMPTE = "259492";
    /**
     * Client account given to every row of a subscription whose summed amount is zero or positive.
     */
    private static final String NEGATIF_POST_COMPTE = "141412";

    @Inject
    protected ParamBeanFactory paramBeanFactory;

    /**
     * Maps a String form of Objects.hash(tax, negative) to a ledger code. It is concurrent because
     * getPostCompteByTax is called from a parallel stream.
     */
    private  Map<String, Long>  postsComptesCache = new ConcurrentHashMap<>();

    @Inject
    private TaxService taxService;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private Logger log;

    /**
     * Set by execute and read by createNewFileIfNotExist, so no report may run before execute has
     * assigned it.
     */
    private File rootDir;

    /**
     * Entry point of the job; runs outside a container transaction and reports the outcome only
     * through result, never by throwing.
     */
    @JpaAmpNewTx
    @Interceptors({JobLoggingInterceptor.class, PerformanceInterceptor.class})
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance) {
        try {
            // Each flag may be null; the Boolean.TRUE.equals checks below treat null as false.
            Boolean detailedReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_detailedReport");
            Boolean aggregatedReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_aggregateReport");
            Boolean monthlyReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_monthlyReport");
            Boolean annualReport = (Boolean) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_annualReport");
            Date endDateReport = (Date) this.getParamOrCFValue(jobInstance, "AccountingProvisionExportJob_endDateReport");


            // mkdirs returns false when the directory already exists, so the debug line only
            // appears on the run that creates it.
            this.rootDir = new File(paramBeanFactory.getChrootDir() + "/exports/metered_electricity_reports/");
            if (rootDir.mkdirs()) {
                log.debug("the root dir {}  ", this.rootDir );
            }
            // Default period end: the last day of the previous month at local midnight, e.g. a run
            // in mid-May uses the last day of April.
            if (endDateReport == null) {
                LocalDateTime lastDayPreviousMonth = LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
                endDateReport = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            }
             // Must run before the reports because it sets the client accounts they read; it
             // throws BusinessException when no row matches, which the catch below records, so no
             // file is written in that case.
             updateAccountingProvision(endDateReport, result, Boolean.TRUE.equals(monthlyReport), Boolean.TRUE.equals(annualReport) );
            int ok = 0;
            // The detailed count replaces the initial zero; the aggregated counts are then added
            // to it.
            if(Boolean.TRUE.equals(detailedReport)) {
                ok = generateDetailedMeteredElectricityReport(endDateReport);
            }
            if(Boolean.TRUE.equals(aggregatedReport) ) {
                // Annual and monthly can both run; their files differ only by the last letter, A
                // for annual and M for monthly.
                if(Boolean.TRUE.equals(annualReport)) {
                    ok += generateAggregatedMeteredElectricityReport(endDateReport, false, true);
                }
                if(Boolean.TRUE.equals(monthlyReport)) {
                    ok += generateAggregatedMeteredElectricityReport(endDateReport, true, false);
                }
            }
            // Sum of the row counts returned by each report that ran.
            result.setNbItemsCorrectlyProcessed(ok);
        } catch (Exception e) {
            log.error("Error when generate CSV : ", e);
            result.registerError("Error when generate CSV :" + e.getMessage());
        }
    }

    /**
     * Génération du rapport agrégé : reprise de la période précédente puis période courante.
     *
     * @param endDateReport date de fin de rapport
     * @param monthlyReport rapport mensuel
     * @param annualReport rapport annuel
     * @return number of lines processed
     * @throws IOException IO Exception
     */
    private int generateAggregatedMeteredElectricityReport(Date endDateReport, boolean monthlyReport, boolean annualReport) throws IOException {
        // Template in which XX becomes the two-digit year and Z the period letter, e.g. a monthly
        // run gives "EC_<yyyyMMdd>_<yy>_AM".
        final String fileName = "EC_".concat(DateUtils.formatDateWithPattern(endDateReport, YYYYMMDD)).concat("_XX_AZ");
        // Seven columns read by position in toAggregatedReportDto.
        final String query = "select poste_compt_code, tax, client_account,start_report_date, end_report_date, amount, id  from ct_accounting_provision_detail where report_id = :date";
        // reportId is the previous report to carry forward; with neither flag set it stays equal
        // to endDateReport, so both queries below read the same rows.
        Date reportId = endDateReport;
        String periodLetter = "";
        if (monthlyReport) {
            // Previous month's last day, e.g. an end date at the end of March gives the end of
            // February, with lastDayOfMonth handling 28 or 29 days.
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault()).minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            reportId = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            periodLetter = "M";
        } else if (annualReport) {
            // Same month one year earlier, moved to its last day.
            LocalDateTime lastDayMonthPreviousYear = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault()).minusYears(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            reportId = Date.from(lastDayMonthPreviousYear.atZone(ZoneId.systemDefault()).toInstant());
            periodLetter = "A";
        }
        // Both maps are keyed by the year of each row's end date.
        Map<Integer, List<CtAccountingProvisionDetailDto>> repriseByYear = new HashMap<>();
        Map<Integer, List<CtAccountingProvisionDetailDto>> currentByYear = new HashMap<>();
        int ok = 0;
        // Holds the ids of every converted row from both periods, including rows that fall in no
        // year window, and all of them are marked exported at the end.
        List<Long> linesToUpdate = new ArrayList<>();

        // lignes de reprise (rapport précédent)
        final String date = DateUtils.formatDateWithPattern(reportId, PATTERN_DATE);
        final List<Object[]> resultList = customTableService.getEntityManager().createNativeQuery(query)
                .setParameter("date", date).getResultList();
        if (!resultList.isEmpty()) {
            // Rows that fail conversion become null and are dropped; sorting needs non-null poste
            // code, tax and client account.
            final List<CtAccountingProvisionDetailDto> details = resultList.parallelStream().map(this::toAggregatedReportDto).filter(Objects::nonNull)
                    .sorted(sortedAggregatedReport()).collect(Collectors.toList());
            List<Integer> years = details.parallelStream().map(ct -> DateUtils.getYearFromDate(ct.getEndReportDate())).distinct().collect(Collectors.toList());
            for (Integer year : years) {
                Date startDate = DateUtils.parseDate(year + "-01-01");
                Date endDate = DateUtils.parseDate(year + "-12-31");
                // lignes entièrement comprises dans l'année
                Predicate<CtAccountingProvisionDetailDto> predicateDate = o -> o.getStartReportDate() != null && o.getEndReportDate() != null
                        && !startDate.after(o.getStartReportDate()) && !endDate.before(o.getEndReportDate());
                // A row whose start and end fall in different years matches no window and so goes
                // into no file and no count.
                List<CtAccountingProvisionDetailDto> detail = details.parallelStream().filter(predicateDate).collect(Collectors.toList());
                ok += detail.size();
                repriseByYear.computeIfAbsent(year, k -> new ArrayList<>()).addAll(detail);
            }
            linesToUpdate.addAll(details.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList()));
        }

        // lignes de la période courante
        final String dateCurrent = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE);
        final List<Object[]> resultListCurrent = customTableService.getEntityManager().createNativeQuery(query)
                .setParameter("date", dateCurrent).getResultList();
        if (!resultListCurrent.isEmpty()) {
            final List<CtAccountingProvisionDetailDto> detailsCurrent = resultListCurrent.parallelStream().map(this::toAggregatedReportDto).filter(Objects::nonNull)
                    .collect(Collectors.toList());
            List<Integer> yearsCurrent = detailsCurrent.parallelStream().map(ct -> DateUtils.getYearFromDate(ct.getEndReportDate())).distinct().collect(Collectors.toList());
            for (Integer year : yearsCurrent) {
                Date startDate = DateUtils.parseDate(year + "-01-01");
                Date endDate = DateUtils.parseDate(year + "-12-31");
                // Same calendar-year window as the carried-forward rows, written with before/after
                // instead of negated after/before.
                Predicate<CtAccountingProvisionDetailDto> predicateDate = o -> o.getStartReportDate() != null && o.getEndReportDate() != null
                        && !o.getStartReportDate().before(startDate) && !o.getEndReportDate().after(endDate);
                List<CtAccountingProvisionDetailDto> detail = detailsCurrent.parallelStream().filter(predicateDate).collect(Collectors.toList());
                ok += detail.size();
                currentByYear.computeIfAbsent(year, k -> new ArrayList<>()).addAll(detail);
            }
            linesToUpdate.addAll(detailsCurrent.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList()));
        }

        // A year gets a file when it appears in either period.
        Set<Integer> yearsFound = new HashSet<>();
        yearsFound.addAll(repriseByYear.keySet());
        yearsFound.addAll(currentByYear.keySet());
        for (Integer year : yearsFound) {
            // Keeps the last two digits of a four-digit year for the file name.
            final String xx = year.toString().substring(2);
            final String name = fileName.replace("XX", xx).replace("Z", periodLetter);
            File file = createNewFileIfNotExist(name);
            List<CtAccountingProvisionDetailDto> detailsRepriseList = repriseByYear.getOrDefault(year, Collections.emptyList());
            // Line numbering restarts at 1 for every year file.
            Integer increment = 1;
            if (!detailsRepriseList.isEmpty()) {
                // The carried-forward block is written with append false, so it replaces any
                // earlier content of the file.
                increment = generateAggregatedReportLinesPerYear(increment, dateCurrent, name, file, detailsRepriseList, false, true);
            }
            List<CtAccountingProvisionDetailDto> detailsCurrentList = currentByYear.getOrDefault(year, Collections.emptyList());
            if (!detailsCurrentList.isEmpty()) {
                // Appends only when a carried-forward block was just written; otherwise this block
                // replaces the file content.
                generateAggregatedReportLinesPerYear(increment, dateCurrent, name, file, detailsCurrentList, !detailsRepriseList.isEmpty(), false);
            }
        }
        // Done only after every year file has been written, so an I/O failure above leaves the
        // rows unflagged.
        updateLinesAsExported(linesToUpdate);
        // Counts rows placed in a year window across both periods, so a row can be counted once
        // per query that returned it.
        return ok;
    }

    /**
     *
     * @param endDateReport date de fin de rapport
     * @return number of lines to be processed
     * @throws IOException IO Exception
     */
    private int generateDetailedMeteredElectricityReport(Date endDateReport) throws IOException {
        // File name ends in "_D"; XX is replaced by the two-digit year of each group.
        final String fileName = "EC_".concat(DateUtils.formatDateWithPattern(endDateReport, YYYYMMDD)).concat("_XX_D");
        final String date = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE );

        // extract data
        final List<Object[]> resultList = customTableService.getEntityManager().createNativeQuery("select subscription_code, poste_compt_code, tax, client_account, offer_version, price_level, ps, monthly, amount, " +
                "start_report_date, end_report_date, id " +
                "from ct_accounting_provision_detail where subscription_code is not null and poste_compt_code is not null and tax " +
                "is not null and offer_version is not null and price_level is not null and ps is not null and monthly is not null " +
                "and amount is not null and start_report_date is not null and end_report_date is not null " +
                " and report_id = :date order by 1")
                .setParameter("date", date).getResultList();
        // Sorted with sortedDetailedReport, which orders by subscription, then poste code, tax and
        // client account.
        final List<CtAccountingProvisionDetailDto> details = resultList.parallelStream().map(this::toReportDetailDto).filter(Objects::nonNull)
                .sorted(sortedDetailedReport()).collect(Collectors.toList());
        if(!details.isEmpty()) {
            // Unlike the aggregated report, every row goes to the year of its end date, with no
            // check on its start date.
            Map<Integer, List<CtAccountingProvisionDetailDto>> listByYears = details.parallelStream().collect(Collectors.groupingBy(ct -> DateUtils.getYearFromDate(ct.getEndReportDate())));
            for (Map.Entry<Integer, List<CtAccountingProvisionDetailDto>> entry : listByYears.entrySet()) {
                Integer year = entry.getKey();
                final String name = fileName.replace("XX", year.toString().substring(2));
                // An existing file of the same name is reused and then truncated by the writer.
                File file = createNewFileIfNotExist(name);
                List<CtAccountingProvisionDetailDto> dto = entry.getValue();
                if(!dto.isEmpty()) {
                   generateDetailedReportLinesPerYear(date, name, file, dto);
                }
            }
            List<Long> ids = details.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList());
            // Only the rows that converted are flagged; rows dropped as null remain unexported.
            updateLinesAsExported(ids);

        }
        // Zero when nothing converted, in which case no file is created and nothing is flagged.
        return details.size();
    }

    /**
     * Sort Detailed Report input data.
     *
     * @return comparator
     */
    private Comparator<CtAccountingProvisionDetailDto> sortedDetailedReport() {
        // Natural-order comparisons throw NullPointerException on a null key, so all four fields
        // must be set.
        return Comparator.comparing(CtAccountingProvisionDetailDto::getSubscriptionCode)
                .thenComparing(CtAccountingProvisionDetailDto::getPosteComptCode)
                .thenComparing(CtAccountingProvisionDetailDto::getTax)
                .thenComparing(CtAccountingProvisionDetailDto::getClientAccount);
    }

    /**
     * Sort Aggregated Report input data.
     *
     * @return comparator
     */
    private Comparator<CtAccountingProvisionDetailDto> sortedAggregatedReport() {
        // Poste code, tax and client account must all be non-null for this comparator.
        return Comparator.comparing(CtAccountingProvisionDetailDto::getPosteComptCode)
                .thenComparing(CtAccountingProvisionDetailDto::getTax)
                .thenComparing(CtAccountingProvisionDetailDto::getClientAccount);
    }


    /**
     *
     * @param ids line's identifiers
     */
    private void updateLinesAsExported(List<Long> ids) {
        // An empty list issues no update; otherwise each id is updated on its own from a parallel
        // stream, with one timestamp taken per row.
        if(!ids.isEmpty()) {
            ids.parallelStream().forEach(
                    id -> {
                        Map<String, Object> values = new HashMap<>();
                        values.put("export_date", new Date());
                        values.put("exported", true);
                        values.put("id", id);
                        customTableService.update(CT_ACCOUNTING_PROVISION_DETAIL_TABLE, values , false);
                    }
            );
        }
    }

    /**
     * Génération des lignes par année.
     *
     * @param date   date de fin de rapport
     * @param name   le nom du fichier
     * @param file   le fichier crée
     * @param detailDto lignes par année
     * @throws IOException io exception
     */
    private void generateDetailedReportLinesPerYear(String date, String name, File file, List<CtAccountingProvisionDetailDto> detailDto) throws
            IOException {
        // Generation date, distinct from the report date passed in as date.
        final String current = DateUtils.formatDateWithPattern(new Date(), PATTERN_DATE );
        final String first = "SB;1;FB01;".concat(date).concat(";FR11;").concat(current).concat(";EUR;;").concat(name).concat(";;;;;;;;;;ZB00;");
        // Per-subscription totals come from the raw amounts, before grouping and rounding, and
        // feed the subscription header lines.
        Map<String, BigDecimal> sumSubscription = detailDto.parallelStream().collect(Collectors.groupingBy(CtAccountingProvisionDetailDto::getSubscriptionCode,
                Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount, BigDecimal::add)));
        int increment = 1;
        // Opened without append, so the file is rewritten from scratch.
        final PrintWriter writer = new PrintWriter(new FileWriter(file, StandardCharsets.UTF_8));
        writer.println(EMPTY_COLS + first);

        String oldSubCode = "";
        //regroupement des lignes (avec des montants positifs et des montants négatifs sur le même poste comptable)
        List<CtAccountingProvisionDetailDto> detailsGroupList = detailDto.parallelStream().collect(Collectors.groupingBy(this::createGroupForMultipleFields, Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount,  BigDecimal::add)))
                .entrySet().parallelStream().map(
                        e -> {
                            // The summed amount is stored on the key object itself, which then
                            // becomes the output row.
                            e.getKey().setAmount(e.getValue());
                            return e.getKey();
                        }

                ).sorted(sortedDetailedReport()).collect(Collectors.toList());
        for ( CtAccountingProvisionDetailDto obj : detailsGroupList) {
            if (!oldSubCode.equals(obj.getSubscriptionCode())) {
                // A new subscription gets a descriptive line and a total line; only the total line
                // takes a line number.
                writeHeaderForSubscription(increment++, writer, obj, sumSubscription.getOrDefault(obj.getSubscriptionCode(), BigDecimal.ZERO));
            }
            oldSubCode = obj.getSubscriptionCode();
            BigDecimal amount = obj.getAmount().setScale(SCALE, ROUNDING_MODE );
            // Sign after rounding decides the posting key, e.g. -0.004 rounds to 0.00, whose
            // signum is 0, so it is written as positive.
            writeOtherLines(increment++, writer, amount, obj.getPosteComptCode(), obj.getTax(), amount.signum() == -1);
        }
        writer.close();
    }


    /**
     * Creation d'un group des lignes (diminution de nombre de données)
     *
     * @param ct ligne comptable
     * @return ligne comptable pour group
     */
    private CtAccountingProvisionDetailDto createGroupForMultipleFields(CtAccountingProvisionDetailDto ct) {
        // Copies only the grouping fields; id, dates, label and amount are left unset on the key.
        CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
        dto.setSubscriptionCode(ct.getSubscriptionCode());
        dto.setPosteComptCode(ct.getPosteComptCode());
        dto.setTax(ct.getTax());
        dto.setClientAccount(ct.getClientAccount());
        dto.setOfferVersion(ct.getOfferVersion());
        dto.setPriceLevel(ct.getPriceLevel());
        dto.setPs(ct.getPs());
        dto.setMonthly(ct.getMonthly());
        return dto;
    }


    /**
     *
     * Génaration ligne du fichier CSV par année
     *
     * @param increment numéro de ligne
     * @param date   date de fin de rapport
     * @param name  nom du fichier
     * @param file le nom du fichier crée
     * @param details liste des éléments par année
     * @param append s'il faut ajouter dans le fichier ou non
     * @throws IOException une exception est associée en cas d'erreur sur E/S
     */
    private Integer generateAggregatedReportLinesPerYear(Integer increment, String date, String name, File file, List<CtAccountingProvisionDetailDto> details, boolean append,
           boolean reprise ) throws IOException {
        final String current = DateUtils.formatDateWithPattern(new Date(), PATTERN_DATE);
        // Amounts are summed per poste code, tax and client account, with TripleGroup equality
        // merging equal triples, e.g. 10.00 and -2.50 on the same triple give 7.50.
        Map<TripleGroup, BigDecimal> summingGroup = details.parallelStream().collect(Collectors.groupingBy(o -> new TripleGroup(o.getPosteComptCode(), o.getTax(), o.getClientAccount()),
                Collectors.reducing(BigDecimal.ZERO, CtAccountingProvisionDetailDto::getAmount, BigDecimal::add)));
        // Opens the file in append or overwrite mode as the caller decides.
        final PrintWriter writer = new PrintWriter(new FileWriter(file, StandardCharsets.UTF_8, append));
        final String header = EMPTY_COLS + "SB;1;FB01;".concat(date).concat(";FR11;").concat(current).concat(";EUR;;").concat(name).concat(";;;;;;;;;;ZB00;");
        // Selects the groups on NEGATIF_POST_COMPTE, the account set for subscriptions with a
        // non-negative total; when this is a carried-forward block they get key "11" and account
        // POSITIF_POST_COMPTE.
        Map<TripleGroup, BigDecimal> collectionNegatives = summingGroup.entrySet().parallelStream().filter(ct -> Long.parseLong(NEGATIF_POST_COMPTE) == ct.getKey().getClientAccount()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(!collectionNegatives.isEmpty()) {
            // Each non-empty block is preceded by its own copy of the header line.
            writer.println(header);
            writeNegativesOrPositivesValues(increment, reprise, writer, collectionNegatives, "11", POSITIF_POST_COMPTE, true);

        }
        // Positives are the groups on POSITIF_POST_COMPTE, which is the account set for
        // subscriptions whose summed amount was negative. They are written after the negatives
        // block, and each block gets its own header line.
        Map<TripleGroup, BigDecimal> collectionPositives = summingGroup.entrySet().parallelStream().filter(ct -> Long.parseLong(POSITIF_POST_COMPTE) == ct.getKey().getClientAccount()).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if(!collectionPositives.isEmpty()) {
            writer.println(header);
            // When this is a carried-forward block, these groups get key "01" and account
            // NEGATIF_POST_COMPTE, and their lines are written as not negative.
            writeNegativesOrPositivesValues(increment, reprise, writer, collectionPositives, "01",  NEGATIF_POST_COMPTE, false);
        }
        writer.close();
        // Returns the value received, not the numbering reached by the blocks written above.
        return increment;
    }


    /**
     *
     * @param increment numéro de ligne
     * @param reprise s'il s'agit de report d'une année précédente
     * @param writer écrivain
     * @param values valeurs
     * @param postCompteCode le poste compte (259492 pour les négatifs)
     * @param isNegative si la cles est négative ou positive
     */
    private Integer writeNegativesOrPositivesValues(Integer increment, boolean reprise, PrintWriter writer, Map<TripleGroup, BigDecimal> values, String cleReprise,
                                                    String postCompteCode, boolean isNegative)  {
        // The block total is rounded once after summing, e.g. group sums 100.004 and -30 give
        // 70.00.
        BigDecimal total = values.entrySet().parallelStream().map(Map.Entry::getValue).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(SCALE, ROUNDING_MODE);
        String cle = total.signum() == -1 ? "11" : "01";
        // For carried-forward blocks the caller's key replaces the one derived from the total's
        // sign.
        cle = reprise ?  cleReprise : cle;
        final String clientAccount = total.signum() == -1 ? NEGATIF_POST_COMPTE : POSITIF_POST_COMPTE;
        // Likewise the caller's account replaces the one chosen by the total's sign when this is a
        // carried-forward block.
        String clientAccountCode = reprise ?  postCompteCode : clientAccount;
        // Summary line: number, "2", key, the absolute total twice, then the account. For example,
        // a total of -1234.5 is written as "11", then "1234,50" twice, then NEGATIF_POST_COMPTE.
        writer.println(EMPTY_COLS + increment++ + ";2;" + cle + ";;;;".concat(stringify(total)).concat(";").concat(stringify(total)).concat(";").concat(clientAccountCode) + ";;;;;;;;;;");
        // One detail line per group, in the map's unsorted order, numbered on from the summary
        // line.
        for (Map.Entry<TripleGroup, BigDecimal> obj : values.entrySet()) {
            boolean negative = obj.getValue().signum() == -1;
            if(reprise) {
                // Carried-forward lines all take the sign fixed for the block, whatever their own
                // sum.
                negative = isNegative;
            }
            writeOtherLines(increment++, writer, obj.getValue().setScale(SCALE, ROUNDING_MODE), obj.getKey().getPosteComptCode(), obj.getKey().getTax(), negative);
        }
        // Next free line number after the block.
        return increment;
    }


    /**
     * @param increment    increment
     * @param writer       printwriter
     * @param amount       amount line
     * @param posteComptCode poste compte code
     * @param tax          tax code
     * @param negative     montant negative
     */
    private void writeOtherLines(int increment, PrintWriter writer, BigDecimal amount, Long posteComptCode, String tax, boolean negative) {
        // Ledger codes 311411 and 313111 get fixed order and article columns; for every other code
        // both stay empty.
        String order = Arrays.asList(311411L, 313111L).contains(posteComptCode) ? "FR1190000001" : "";
        String article =  Arrays.asList(311411L, 313111L).contains(posteComptCode) ? "E3-50" : "";
        // Key "40" marks a negative amount and "50" any other; the amount itself is written
        // without sign, e.g. -12.30 gives "40" and "12,30".
        String output = EMPTY_COLS + increment + ";2;" + (negative ? "40" : "50") +
                ";;;;" + stringify(amount) + ";" + stringify(amount)  +
                ";" + posteComptCode + ";" + tax + ";;" + order + ";;;" + article + ";;;;";
        writer.println(output);
    }


    /**
     * Mise à jour des  honorers par poste comptable .
     *
     * @param endDateReport date de fin de report
     * @param result result job execution
     */
    private void updateAccountingProvision(Date endDateReport, JobExecutionResultImpl result, boolean monthlyReport, boolean annualReport ) {
        // Each extra report id is bound into the SQL as a quoted literal, while the end date
        // itself goes through the :date parameter.
        String date = DateUtils.formatDateWithPattern(endDateReport, PATTERN_DATE);
        String query = SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID;
        if(monthlyReport) {
            LocalDateTime lastDayPreviousMonth = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault()).minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            Date dateReportMensual = Date.from(lastDayPreviousMonth.atZone(ZoneId.systemDefault()).toInstant());
            String date1 = DateUtils.formatDateWithPattern(dateReportMensual, PATTERN_DATE);
            // Adds the previous month's report so that its rows are classified again together with
            // the current ones.
            query = query.concat(" or report_id = ").concat(StringUtils.wrap(date1, SINGLE_QUOTE));
        }
        if(annualReport) {
            LocalDateTime lastDayMonthPreviousYear = LocalDate.ofInstant(endDateReport.toInstant(), ZoneId.systemDefault()).minusYears(1).with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay();
            Date dateReportAnnual = Date.from(lastDayMonthPreviousYear.atZone(ZoneId.systemDefault()).toInstant());
            String date1 = DateUtils.formatDateWithPattern(dateReportAnnual, PATTERN_DATE);
            // Adds the report from one year earlier in the same way.
            query = query.concat(" or report_id = ").concat(StringUtils.wrap(date1, SINGLE_QUOTE));
        }
        List<Object[]> accProvList = customTableService.getEntityManager().createNativeQuery(query)
                .setParameter("date", date).getResultList();
        // With no rows the error goes both into the job report and into the exception that execute
        // catches.
        if (accProvList.isEmpty()) {
           String error = String.format("ERR_EEC_001 : Aucune donnée à la date de fin du Rapport %s", date);
           result.addReport(error);
           throw new BusinessException(error);
        }
        // Rows that fail conversion stay in the list as null and are filtered out in the steps
        // below.
        final List<CtAccountingProvisionDetailDto> dtos = accProvList.parallelStream().map(this::buildDto).collect(Collectors.toList());
        List<Integer> years = dtos.parallelStream().filter(Objects::nonNull).map(o -> DateUtils.getYearFromDate(o.getEndReportDate())).distinct().sorted().collect(Collectors.toList());
        for(Integer year : years) {
           Date startDate = DateUtils.parseDate(year + "-01-01");
           Date endDate = DateUtils.parseDate(year + "-12-31");
           // Keeps only rows whose start and end fall inside the same calendar year; rows crossing
           // a year boundary are never reclassified.
           Predicate<CtAccountingProvisionDetailDto> predicateTrue = o -> !o.getStartReportDate().before(startDate) && !o.getEndReportDate().after(endDate);
           // Within one year, rows are grouped by subscription so that the sign of each
           // subscription's yearly sum drives the update.
           Map<String, List<CtAccountingProvisionDetailDto>> resultMap = dtos.parallelStream().filter(Objects::nonNull).filter(predicateTrue).collect(Collectors.groupingBy(CtAccountingProvisionDetailDto::getSubscriptionCode));
           // Subscriptions are updated in parallel, and each one issues its own row updates.
           resultMap.entrySet().parallelStream().forEach(entry -> updateAccountingProvisionBySelection(entry.getKey(), entry.getValue()));
        }
    }


    /**
     * Ecriture de l'entete par souscription
     *
     * @param writer  printwriter
     * @param obj     ligne honorer
     * @param amount amount
     */
    private void writeHeaderForSubscription(int increment, PrintWriter writer, CtAccountingProvisionDetailDto obj, BigDecimal amount) {
        // Only a monthly value of "REEL", in any case, is labelled "Au réel"; any other value,
        // including null, gives "Mensualisé".
        final String category = "REEL".equalsIgnoreCase(obj.getMonthly()) ? "Au réel" : "Mensualisé";
        writer.println(EMPTY_COLS +
                obj.getSubscriptionCode() + ";" + obj.getOfferVersion() + ";" + obj.getPriceLevel() + ";" +
                obj.getPs() + ";" +
                category + ";;;;;;;;;;;;;;;");

        BigDecimal total = amount.setScale(SCALE, ROUNDING_MODE);
        boolean negative = total.signum() == -1;
        // Same account rule as updateAccountingProvisionBySelection: a non-negative total gets
        // NEGATIF_POST_COMPTE and a negative one POSITIF_POST_COMPTE.
        String client = !negative ? NEGATIF_POST_COMPTE : POSITIF_POST_COMPTE;
        // Total line with key "11" when the total is negative and "01" otherwise, e.g. 250.456
        // gives "01" and "250,46".
        String scheme = EMPTY_COLS + increment + ";2;" + (negative ? "11" : "01") + ";;;;" + stringify(total) + ";" + stringify(total) + ";" + client + ";;;;;;;;;;;";
        writer.println(scheme);
    }

    
    /**
     * Génération d'un fichier
     * @param name nom du fichier à générer
     * @return un fichier
     * @throws IOException en cas d'erreur de E/S
     */
    private File createNewFileIfNotExist(String name) throws IOException {
        // Places the file in rootDir with a .csv suffix; an existing file is returned as is, and
        // the caller's writer decides whether it is truncated.
        File file = new File(rootDir, name.concat(".csv"));
        if (file.createNewFile()) {
            log.debug("created file {} in {}",  name, rootDir.getPath());
        }
        return file;
    }
    
    /**
     * Conversion .2f en chaine de caractere
     *
     * @param value valeur
     * @return decimal format to string
     */
    private String stringify(BigDecimal value) {
        // Null is written as 0, the sign is dropped because posting keys carry it, and the decimal
        // point becomes a comma, e.g. -3.50 gives "3,50".
        return Optional.ofNullable(value).orElse(BigDecimal.ZERO).abs().toString().replace(".", ",");
    }


    /**
     * rsultset to dto
     *
     * @param res array of object
     * @return ct accounting async honorers detail dto
     */
    private CtAccountingProvisionDetailDto buildDto(Object[] res) {
        // Column order follows SELECT_ACCOUNTING_PROVISION_BY_REPORT_ID; a wrong type or a null id
        // makes the whole row fail and return null.
        try {
            CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
            dto.setSubscriptionCode((String) res[0]);
            dto.setStartReportDate((Date) res[1]);
            dto.setEndReportDate((Date) res[2]);
            dto.setAmount((BigDecimal) res[3]);
            dto.setId(((BigInteger) res[4]).longValue());
            // The poste code may be null; it is then left unset.
            if(res[5] != null) {
                dto.setPosteComptCode(((BigInteger) res[5]).longValue());
            }
            dto.setPosteComptLabel((String) res[6]);
            dto.setTax((String) res[7]);
            return dto;
        } catch (Exception e) {
            log.error("resultSet {} is null ", Arrays.deepToString(res));
            return null;
        }
    }


    /**
     * @param subscriptionCode subscription code
     * @param list des lignes de report
     *
     * @return updated fields
     */
    private int updateAccountingProvisionBySelection( String subscriptionCode, List<CtAccountingProvisionDetailDto> list) {
        // The sign of this sum decides the account and the positive flag written to every row of
        // the subscription.
        final BigDecimal sum = list.parallelStream().map(CtAccountingProvisionDetailDto::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
        final List<Long> ids = list.parallelStream().map(CtAccountingProvisionDetailDto::getId).collect(Collectors.toList());
        boolean negative = sum.signum() == -1;
        long clientAccount = Long.parseLong(!negative ? NEGATIF_POST_COMPTE : POSITIF_POST_COMPTE);
        // One update per row, sent in parallel, setting the positive flag and the client account.
        ids.parallelStream().forEach(
                id -> {
                    Map<String, Object> values = new HashMap<>();
                    values.put("positive", !negative);
                    values.put("client_account", clientAccount);
                    values.put("id", id);
                    customTableService.update(CT_ACCOUNTING_PROVISION_DETAIL_TABLE, values , false);
                }
        );
        // Rows whose label contains "TVA" also get their poste code replaced by the tax ledger
        // code for the subscription's sign.
        List<CtAccountingProvisionDetailDto> idsTva = list.parallelStream().filter(o -> o.getPosteComptLabel().contains("TVA")).collect(Collectors.toList());
        idsTva.parallelStream().forEach(
                o -> {
                    long postComptCode = getPostCompteByTax(o.getTax(), negative);
                    Map<String, Object> values = new HashMap<>();
                    values.put("poste_compt_code", postComptCode);
                    values.put("id", o.getId());
                    customTableService.update(CT_ACCOUNTING_PROVISION_DETAIL_TABLE, values , false);
                }
        );
        log.info("update fields for subscription {}", subscriptionCode);
        return list.size();
    }


    /**
     * @param tax à AA ou AD
     * @param negative montant totale négatif ou positif
     * @return le code du poste comptable
     */
    private long getPostCompteByTax(String tax, boolean negative) {
        // When the tax is neither AA nor AD, "0" is cached and returned.
        String code = "0";
        // Key made from the hash of tax and sign, so a null tax gets a key of its own.
        final String key = String.valueOf(Objects.hash(tax, negative));
        if (!postsComptesCache.containsKey(key)) {
            // Negative totals use the TAX_xx_PROV_DED codes and others the TAX_xx_PROV_COL codes:
            // AA maps to the 05 pair and AD to the 20 pair.
            if (negative) {
                if(TaxTypeEnum.AA.name().equals(tax)) {
                    code = taxService.findByCode("TAX_05_PROV_DED").getAccountingCode().getCode();
                } else if(TaxTypeEnum.AD.name().equals(tax)) {
                    code = taxService.findByCode("TAX_20_PROV_DED").getAccountingCode().getCode();
                }
            } else{
                if(TaxTypeEnum.AA.name().equals(tax)) {
                    code = taxService.findByCode("TAX_05_PROV_COL").getAccountingCode().getCode();
                } else if(TaxTypeEnum.AD.name().equals(tax)) {
                    code = taxService.findByCode("TAX_20_PROV_COL").getAccountingCode().getCode();
                }
            }
            // The accounting code must be numeric, or parseLong throws and the failure reaches the
            // stream caller.
            postsComptesCache.put(key, Long.parseLong(code));
        }
        return postsComptesCache.getOrDefault(key, 0L);
    }

    /**
     * Tax values are matched against these names by exact String equality.
     */
    private enum TaxTypeEnum {
        AA, AD;
    }


    /**
     * to aggregated report dto
     *
     * @param object input array
     * @return aggregated report dto
     */
    private CtAccountingProvisionDetailDto toAggregatedReportDto(Object[] object) {
        // Returns null on any conversion failure, e.g. a null client_account fails on longValue
        // and the row is dropped by the caller.
        CtAccountingProvisionDetailDto dto = null;
        try {
           dto = new CtAccountingProvisionDetailDto();
           dto.setPosteComptCode(((BigInteger) object[0]).longValue());
           dto.setTax((String) object[1]);
           dto.setClientAccount(((BigInteger) object[2]).longValue());
           dto.setStartReportDate((Date) object[3]);
           dto.setEndReportDate((Date) object[4]);
           dto.setAmount((BigDecimal) object[5]);
           dto.setId(((BigInteger) object[6]).longValue());
           return dto;
        } catch (Exception e) {
            log.error("object {} is null ", Arrays.deepToString(object));
           return null;
        }

    }

    /**
     * To report dto
     * @param object input object
     * @return detail dto
     */
    private CtAccountingProvisionDetailDto toReportDetailDto(Object[] object) {try {
        // Column order follows the detailed report query; a wrong type or a null numeric column
        // makes the row fail and return null.
        CtAccountingProvisionDetailDto dto = new CtAccountingProvisionDetailDto();
        dto.setSubscriptionCode((String) object[0]);
        dto.setPosteComptCode(((BigInteger) object[1]).longValue());
        dto.setTax((String) object[2]);
        dto.setClientAccount(((BigInteger) object[3]).longValue());
        dto.setOfferVersion((String) object[4]);
        dto.setPriceLevel((String) object[5]);
        dto.setPs(((BigInteger) object[6]).longValue());
        dto.setMonthly((String) object[7]);
        dto.setAmount((BigDecimal) object[8]);
        dto.setStartReportDate((Date) object[9]);
        dto.setEndReportDate((Date) object[10]);
        dto.setId(((BigInteger) object[11]).longValue());
       return dto;
    } catch (Exception e) {
        log.error("object {} is null ", Arrays.deepToString(object));
        return null;
    }}

    /**
     * Grouping key for the aggregated report, so that rows with the same poste code, tax and
     * client account are summed together.
     */
    private class TripleGroup {

        private final Long posteComptCode;
        private final String tax;

        private final Long clientAccount;

        public TripleGroup(Long posteComptCode, String tax, Long clientAccount) {
            this.posteComptCode = posteComptCode;
            this.tax = tax;
            this.clientAccount = clientAccount;
        }

        public Long getPosteComptCode() {
            return posteComptCode;
        }

        public String getTax() {
            return tax;
        }

        public Long getClientAccount() {
            return clientAccount;
        }

        /**
         * Two keys are equal when all three fields are equal, nulls included.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TripleGroup)) return false;
            TripleGroup that = (TripleGroup) o;
            return Objects.equals(getPosteComptCode(), that.getPosteComptCode()) && Objects.equals(getTax(), that.getTax())
                   && Objects.equals(getClientAccount(), that.getClientAccount());     }

        /**
         * Built from the same three fields as equals, so equal keys land in the same HashMap
         * bucket.
         */
        @Override
        public int hashCode() {
            return Objects.hash(getPosteComptCode(), getTax(), getClientAccount());
        }

    }
}

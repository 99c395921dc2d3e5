/*
 * Integration tests for the accounting provision export job. Before each test, the
 * ct_accounting_provision_detail table and the export directory are emptied and four provision
 * taxes are made to exist. Each test seeds detail rows through the custom table service and runs
 * the job by persisting a JobInstance whose boolean custom fields pick the reports to write. It
 * then checks the job result, the CSV files under the chroot directory, and the columns the job
 * sets on each row. Expected file content is assembled by header and blocks.
 */
package org.cyberix.admin.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.host.Host;
import org.cyberix.host.TestHost;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.model.tax.AccountingCode;
import org.cyberix.model.tax.Tax;
import org.cyberix.service.catalog.impl.TaxService;
import org.cyberix.service.custom.CustomTableService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AccountingProvisionExportJobTest {

    /**
     * Path.of rejects a null first element, so the cyberix.chrootDir system property must be set
     * or the class fails to initialise.
     */
    private static final Path DIR = Path.of(System.getProperty("cyberix.chrootDir"), "exports", "metered_electricity_reports");
    /**
     * Midnight of 31 March 2024 in the system zone; its ddMMyyyy form, 31032024, is the report_id
     * the seeded March rows carry and the date the error message quotes.
     */
    private static final Date MARCH = date(LocalDate.of(2024, 3, 31));
    /**
     * Shared tail of the expected lines for energy accounts with tax AD, appended after the tax
     * column in both detailed and aggregated files.
     */
    private static final String E3 = ";;FR1190000001;;;E3-50;;;;";

    @BeforeEach
    void setUp() throws Exception {
        // Emptied first so that counts of exported rows and of processed items only see rows
        // seeded by the current test.
        TestHost.sql("delete from ct_accounting_provision_detail");
        Files.createDirectories(DIR);
        // Files.list reads the directory lazily, so the names are collected into a list before any
        // is deleted; files() then sees only this run's output.
        try (Stream<Path> files = Files.list(DIR)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
        // tax creates a code only when it is absent, so repeating setUp before every test never
        // duplicates these taxes.
        tax("TAX_05_PROV_DED", "445710");
        tax("TAX_20_PROV_DED", "445720");
        tax("TAX_05_PROV_COL", "445810");
        tax("TAX_20_PROV_COL", "445820");
    }

    @Test
    void jobWritesTheReportsAndFlagsTheLines() throws Exception {
        // Two February rows with report_id 29022024 and three March rows; only the March ones
        // match the report date, while the February ones come back as the carried-over part of the
        // monthly file.
        line("29022024", "SUB-A", "2024-02", 90, 311411, "AD");
        line("29022024", "SUB-B", "2024-02", -30, 313111, "AD");
        line("31032024", "SUB-A", "2024-03", 100, 311411, "AD");
        line("31032024", "SUB-A", "2024-03", 16, 445000, "AD");
        line("31032024", "SUB-B", "2024-03", -50, 313111, "AD");

        JobExecutionResultImpl result = run(MARCH, "detailedReport", "aggregateReport", "monthlyReport", "annualReport");

        assertEquals(List.of(), result.getErrors());
        // Only files for year 24 appear: no row starts in 2023, so no _23_D file is written.
        assertEquals(Set.of("EC_20240331_24_D.csv", "EC_20240331_24_AM.csv", "EC_20240331_24_AA.csv"), files());
        // 3 detailed, 3 annual (nothing a year before), 2 carried over and 3 current monthly
        assertEquals(11, result.getNbItemsCorrectlyProcessed());
        // All five rows end exported with a date, the February ones included, since they were
        // written as carried-over lines.
        assertEquals("5", String.valueOf(TestHost.em().createNativeQuery(
                "select count(*) from ct_accounting_provision_detail where exported and export_date is not null").getSingleResult()));
    }

    @Test
    void noDataForTheReportDateRecordsErrEec001AndWritesNothing() throws Exception {
        // The only row belongs to February, so a March report finds nothing for its end date.
        long id = line("29022024", "SUB-A", "2024-02", 90, 311411, "AD");

        JobExecutionResultImpl result = run(MARCH, "detailedReport", "aggregateReport");

        assertEquals("ERR_EEC_001 : Aucune donnée à la date de fin du Rapport 31032024", result.getReport());
        assertEquals(1, result.getErrors().size());
        assertEquals(Set.of(), files());
        // The row keeps its null client account, sign and export flag, and its poste stays 311411:
        // a failed run leaves rows untouched.
        assertEquals("null null 311411 null", row(id));
        // absent, the report date is the last day of last month
        Date lastMonth = date(LocalDate.now().minusMonths(1).with(TemporalAdjusters.lastDayOfMonth()));
        // Passing null leaves AccountingProvisionExportJob_endDateReport unset, and the report
        // text then ends with last month's last day in ddMMyyyy.
        assertTrue(run(null, "detailedReport").getReport().endsWith(DateUtils.formatDateWithPattern(lastMonth, "ddMMyyyy")));
    }

    /**
     * Run with no report flag: no file is written, yet each row still gets client_account,
     * positive and, for 445000 lines, a tax account; exported stays null, hence the " null"
     * appended at the comparison.
     */
    @Test
    void clientAccountFollowsTheSubscriptionTotalPerYearAndTvaCodeTheTaxAndSign() throws Exception {
        Map<Long, String> expected = new HashMap<>();
        // P's 2024 total is 50 - 10 + 8 + 1 = 49, above zero, so every P 2024 row gets 141412 and
        // true.
        expected.put(line("31032024", "P", "2024-03", 50, 311411, "AD"), "141412 true 311411");
        expected.put(line("31032024", "P", "2024-03", -10, 311411, "AD"), "141412 true 311411");
        // A 445000 line takes the account of a tax chosen by sign and tax code: positive with AD
        // gives TAX_20_PROV_COL, 445820, and with AA gives TAX_05_PROV_COL, 445810; the negative N
        // lines get the DED accounts 445720 and 445710.
        expected.put(line("31032024", "P", "2024-03", 8, 445000, "AD"), "141412 true 445820");
        expected.put(line("31032024", "P", "2024-03", 1, 445000, "AA"), "141412 true 445810");
        // The year counts on its own: P's only 2023 line is -5, so it is negative although P's
        // 2024 total is positive.
        expected.put(line("31032024", "P", "2023-12", -5, 311411, "AD"), "259492 false 311411");
        expected.put(line("31032024", "N", "2024-03", -40, 313111, "AD"), "259492 false 313111");
        expected.put(line("31032024", "N", "2024-03", -8, 445000, "AD"), "259492 false 445720");
        expected.put(line("31032024", "N", "2024-03", -1, 445000, "AA"), "259492 false 445710");
        // Z totals 5 - 5 = 0, and a zero total gets the positive account 141412 and true.
        expected.put(line("31032024", "Z", "2024-03", 5, 311411, "AD"), "141412 true 311411");
        expected.put(line("31032024", "Z", "2024-03", -5, 311411, "AD"), "141412 true 311411");
        // a line over two years belongs to no year and is left as it is
        Map<String, Object> values = values("31032024", "P", "2023-12", 3, 311411, "AD");
        // Moving the end into January 2024 makes the row span 2023 and 2024.
        values.put("end_report_date", "2024-01-31");
        expected.put(create(values), "null null 311411");

        JobExecutionResultImpl result = run(MARCH);

        assertEquals(List.of(), result.getErrors());
        assertEquals(Set.of(), files());
        expected.forEach((id, row) -> assertEquals(row + " null", row(id)));
    }

    @Test
    void detailedFileByYearHasSubscriptionHeadersAndGroupedLines() throws Exception {
        line("31032024", "SUB-A", "2024-03", 100, 311411, "AD");
        // Grouped with the 100 line into one energy line: 100 - 20.005 prints as 80,00, with two
        // decimals and a comma; the client line then holds 80 + 16 = 96,00.
        line("31032024", "SUB-A", "2024-03", -20.005, 311411, "AD");
        line("31032024", "SUB-A", "2024-03", 16, 445000, "AD");
        // Starts in 2023, so it goes to a separate file, EC_20240331_23_D, whose line numbering
        // restarts at 1.
        line("31032024", "SUB-A", "2023-12", 7, 311411, "AD");
        Map<String, Object> real = values("31032024", "SUB-B", "2024-03", -50, 313111, "AD");
        // Overrides the header fields of SUB-B; the expected header shows MENSUEL printed as
        // Mensualisé and REEL as Au réel.
        real.putAll(Map.of("offer_version", "V2", "price_level", "HPHC", "ps", 9, "monthly", "REEL"));
        create(real);

        // Five rows seeded, five items processed: four for SUB-A and one for SUB-B.
        assertEquals(5, run(MARCH, "detailedReport").getNbItemsCorrectlyProcessed());

        // Each subscription gets a header line and then its lines, numbered on across
        // subscriptions within one file (1 to 5); the negative SUB-B total shows as 50,00 under
        // 259492.
        assertEquals(List.of(header("EC_20240331_24_D"), ";;;;;SUB-A;V1;BASE;6;Mensualisé;;;;;;;;;;;;;;;",
                ";;;;;1;2;01;;;;96,00;96,00;141412;;;;;;;;;;;",
                ";;;;;2;2;50;;;;80,00;80,00;311411;AD" + E3,
                ";;;;;3;2;50;;;;16,00;16,00;445820;AD;;;;;;;;;",
                ";;;;;SUB-B;V2;HPHC;9;Au réel;;;;;;;;;;;;;;;",
                ";;;;;4;2;11;;;;50,00;50,00;259492;;;;;;;;;;;",
                ";;;;;5;2;40;;;;50,00;50,00;313111;AD" + E3), read("EC_20240331_24_D"));
        assertEquals(List.of(header("EC_20240331_23_D"), ";;;;;SUB-A;V1;BASE;6;Mensualisé;;;;;;;;;;;;;;;",
                ";;;;;1;2;01;;;;7,00;7,00;141412;;;;;;;;;;;",
                ";;;;;2;2;50;;;;7,00;7,00;311411;AD" + E3), read("EC_20240331_23_D"));
    }

    @Test
    void aggregatedFilesCarryOverTheEarlierReportAndAreRewritten() throws Exception {
        line("29022024", "SUB-A", "2024-02", 90, 311411, "AD");
        line("29022024", "SUB-C", "2024-02", 10, 311411, "AD");
        line("29022024", "SUB-B", "2024-02", -30, 313111, "AD");
        line("31032024", "SUB-A", "2024-03", 100, 311411, "AD");
        line("31032024", "SUB-B", "2024-03", -50, 313111, "AD");
        List<String> current = List.of(";;;;;1;2;01;;;;100,00;100,00;259492;;;;;;;;;;", ";;;;;2;2;50;;;;100,00;100,00;311411;AD" + E3,
                ";;;;;1;2;11;;;;50,00;50,00;141412;;;;;;;;;;", ";;;;;2;2;40;;;;50,00;50,00;313111;AD" + E3);
        List<String> carriedOver = List.of(";;;;;1;2;11;;;;100,00;100,00;259492;;;;;;;;;;", ";;;;;2;2;40;;;;100,00;100,00;311411;AD" + E3,
                ";;;;;1;2;01;;;;30,00;30,00;141412;;;;;;;;;;", ";;;;;2;2;50;;;;30,00;30,00;313111;AD" + E3);
        // The monthly file holds the carried-over February blocks first and then the current March
        // blocks; the annual file holds only the current ones.
        List<String> monthly = new ArrayList<>(carriedOver);
        monthly.addAll(current);

        // Two runs must give the same count and identical files, so rows already exported are
        // taken again and each file is replaced rather than appended to.
        for (int i = 0; i < 2; i++) {
            JobExecutionResultImpl result = run(MARCH, "aggregateReport", "monthlyReport", "annualReport");

            // Seven items follow the tally in the first test: 2 annual, 3 carried over and 2
            // current monthly.
            assertEquals(7, result.getNbItemsCorrectlyProcessed());
            assertEquals(blocks("EC_20240331_24_AM", monthly), read("EC_20240331_24_AM"));
            assertEquals(blocks("EC_20240331_24_AA", current), read("EC_20240331_24_AA"));
        }
    }

    /**
     * Each run gets a fresh random job code so earlier instances never clash; every flag becomes a
     * true boolean custom field prefixed with the template name, and the job runs by code.
     */
    private static JobExecutionResultImpl run(Date end, String... flags) throws Exception {
        JobInstance jobInstance = new JobInstance();
        jobInstance.setCode("ACC_PROV_" + UUID.randomUUID());
        jobInstance.setJobTemplate("AccountingProvisionExportJob");
        for (String flag : flags) {
            jobInstance.setCfValue("AccountingProvisionExportJob_" + flag, true);
        }
        if (end != null) {
            jobInstance.setCfValue("AccountingProvisionExportJob_endDateReport", end);
        }
        TestHost.persist(jobInstance);
        return Host.runJob(jobInstance.getCode());
    }

    /**
     * Leaves an existing tax as it is; a new accounting code is persisted in the same transaction,
     * ahead of the tax that refers to it.
     */
    private static void tax(String code, String accountingCode) throws Exception {
        if (TestHost.bean(TaxService.class).findByCode(code) == null) {
            AccountingCode account = new AccountingCode();
            account.setCode(accountingCode);
            Tax tax = new Tax();
            tax.setCode(code);
            tax.setAccountingCode(account);
            TestHost.persist(account, tax);
        }
    }

    /**
     * Wrapped in a HashMap because Map.ofEntries is immutable and callers override keys; "2024-02"
     * gives start 2024-02-01 and end 2024-02-29, and poste 445000 is labelled TVA.
     */
    private static Map<String, Object> values(String reportId, String subscription, String month, double amount, long poste, String tax) {
        LocalDate start = LocalDate.parse(month + "-01");
        return new HashMap<>(Map.ofEntries(Map.entry("report_id", reportId), Map.entry("subscription_code", subscription),
                Map.entry("start_report_date", start.toString()), Map.entry("end_report_date", start.with(TemporalAdjusters.lastDayOfMonth()).toString()),
                Map.entry("amount", amount), Map.entry("poste_compt_code", poste), Map.entry("poste_compt_label", poste == 445000 ? "TVA" : "Energie"), Map.entry("tax", tax),
                Map.entry("offer_version", "V1"), Map.entry("price_level", "BASE"), Map.entry("ps", 6), Map.entry("monthly", "MENSUEL")));
    }

    private static long line(String reportId, String subscription, String month, double amount, long poste, String tax) {
        return create(values(reportId, subscription, month, amount, poste, tax));
    }

    /**
     * Returns the id of the inserted row so tests can read it back with row.
     */
    private static long create(Map<String, Object> values) {
        return TestHost.bean(CustomTableService.class).create("ct_accounting_provision_detail", values);
    }

    /**
     * Joins client_account, positive, poste_compt_code and exported with spaces; String.valueOf
     * turns SQL nulls into "null".
     */
    private static String row(long id) {
        Object[] row = (Object[]) TestHost.em().createNativeQuery("select client_account, positive, poste_compt_code, exported"
                + " from ct_accounting_provision_detail where id = ?1").setParameter(1, id).getSingleResult();
        return Arrays.stream(row).map(String::valueOf).collect(Collectors.joining(" "));
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * File names only; try-with-resources closes the directory stream.
     */
    private static Set<String> files() throws Exception {
        try (Stream<Path> files = Files.list(DIR)) {
            return files.map(file -> file.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    private static List<String> read(String name) throws Exception {
        return Files.readAllLines(DIR.resolve(name + ".csv"));
    }

    /**
     * Holds today's date as ddMMyyyy, so it only matches files written on the same day as the
     * assertion.
     */
    private static String header(String name) {
        return ";;;;;SB;1;FB01;31032024;FR11;" + DateUtils.formatDateWithPattern(new Date(), "ddMMyyyy") + ";EUR;;" + name + ";;;;;;;;;;ZB00;";
    }

    /** Each block of two lines under its own header. */
    private static List<String> blocks(String name, List<String> lines) {
        List<String> file = new ArrayList<>();
        // Expects an even number of lines; with an odd count, lines.get(i + 1) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < lines.size(); i += 2) {
            file.addAll(List.of(header(name), lines.get(i), lines.get(i + 1)));
        }
        return file;
    }
}

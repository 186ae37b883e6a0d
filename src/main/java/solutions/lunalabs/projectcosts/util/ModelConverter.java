/*
 * Moves Project, Expense and Payment data between entities and their DTO types, and copies fields
 * between two entities of the same type. copy also carries the edited flag, but no convert method
 * sets it on either side. The list methods map each element in order into a new ArrayList through
 * the matching convert. Entity-to-DTO conversion of an Expense puts "NO GROUP" in place of a null
 * group, and converting back keeps that text rather than restoring null.
 */
package solutions.lunalabs.projectcosts.util;

import java.util.ArrayList;
import java.util.List;

import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.ExpenseDto;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.PaymentDto;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.model.ProjectDto;

public class ModelConverter {

    /**
     * If either argument is null this does nothing. Otherwise it overwrites every listed field of
     * destination, guid included, so destination takes on source's identity.
     */
    public static void copy(Project source, Project destination) {
        if (destination == null || source == null)
            return;
        destination.setGuid(source.getGuid());
        destination.setStartTs(source.getStartTs());
        destination.setEndTs(source.getEndTs());
        destination.setExpectedCost(source.getExpectedCost());
        destination.setLat(source.getLat());
        destination.setLon(source.getLon());
        destination.setName(source.getName());
        destination.setNotes(source.getNotes());
        destination.setStatus(source.getStatus());
        destination.setSrvInsTime(source.getSrvInsTime());
        // The edited flag crosses over only in copy, never in the convert methods.
        destination.setEdited(source.getEdited());
    }

    public static void copy(Expense source, Expense destination) {
        if (destination == null || source == null)
            return;
        destination.setCurrency(source.getCurrency());
        destination.setFullValue(source.getFullValue());
        destination.setGroup(source.getGroup());
        destination.setGuid(source.getGuid());
        destination.setName(source.getName());
        destination.setQuantity(source.getQuantity());
        destination.setNotes(source.getNotes());
        destination.setTime(source.getTime());
        destination.setSrvInsTime(source.getSrvInsTime());
        destination.setProjectGuid(source.getProjectGuid());
        destination.setEdited(source.getEdited());
    }

    /**
     * The payment id is not copied, so destination keeps its own id.
     */
    public static void copy(Payment source, Payment destination) {
        if (destination == null || source == null)
            return;
        destination.setAmount(source.getAmount());
        destination.setCurrency(source.getCurrency());
        destination.setGuid(source.getGuid());
        destination.setNotes(source.getNotes());
        destination.setTimeTs(source.getTimeTs());
        destination.setSrvInsTime(source.getSrvInsTime());
        destination.setExpenseGuid(source.getExpenseGuid());
        destination.setEdited(source.getEdited());
    }

    /**
     * A null list throws NullPointerException; a null project yields a null entry, because
     * convert(Project) returns null for it.
     */
    public static List<ProjectDto> convertProjects(List<Project> projects) {
        List<ProjectDto> result = new ArrayList<>();
        for (Project p : projects) {
            result.add(convert(p));
        }
        return result;
    }

    /**
     * A null element throws NullPointerException here, because convert(Expense) has no null check.
     */
    public static List<ExpenseDto> convertExpenses(List<Expense> expenses) {
        List<ExpenseDto> result = new ArrayList<>();
        for (Expense p : expenses) {
            result.add(convert(p));
        }
        return result;
    }

    /**
     * As with expenses, a null payment in the list throws NullPointerException inside
     * convert(Payment).
     */
    public static List<PaymentDto> convertPayments(List<Payment> payments) {
        List<PaymentDto> result = new ArrayList<>();
        for (Payment p : payments) {
            result.add(convert(p));
        }
        return result;
    }

    /**
     * The DTO-to-entity converters all check for null, so a null DTO becomes a null entry in the
     * result.
     */
    public static List<Project> convertProjectDtos(List<ProjectDto> projects) {
        List<Project> result = new ArrayList<>();
        for (ProjectDto p : projects) {
            result.add(convert(p));
        }
        return result;
    }

    public static List<Expense> convertExpensesDtos(List<ExpenseDto> expenses) {
        List<Expense> result = new ArrayList<>();
        for (ExpenseDto p : expenses) {
            result.add(convert(p));
        }
        return result;
    }

    public static List<Payment> convertPaymentsDtos(List<PaymentDto> payments) {
        List<Payment> result = new ArrayList<>();
        for (PaymentDto p : payments) {
            result.add(convert(p));
        }
        return result;
    }

    /**
     * Returns null for null input. The DTO gets every listed field except the edited flag.
     */
    public static ProjectDto convert(Project project) {
        if (project == null)
            return null;
        ProjectDto result = new ProjectDto();
        result.setGuid(project.getGuid());
        result.setStartTs(project.getStartTs());
        result.setEndTs(project.getEndTs());
        result.setExpectedCost(project.getExpectedCost());
        result.setLat(project.getLat());
        result.setLon(project.getLon());
        result.setName(project.getName());
        result.setNotes(project.getNotes());
        result.setStatus(project.getStatus());
        result.setSrvInsTime(project.getSrvInsTime());
        return result;
    }

    /**
     * There is no null check, so a null expense throws NullPointerException. A null group becomes
     * "NO GROUP". An expense with no group thus arrives in the DTO as "NO GROUP" and comes back
     * under that name through convert(ExpenseDto).
     */
    public static ExpenseDto convert(Expense expense) {
        ExpenseDto result = new ExpenseDto();
        result.setCurrency(expense.getCurrency());
        result.setFullValue(expense.getFullValue());
        if (expense.getGroup() != null) {
            result.setGroup(expense.getGroup());
        } else {
            result.setGroup("NO GROUP");
        }
        result.setGuid(expense.getGuid());
        result.setName(expense.getName());
        result.setQuantity(expense.getQuantity());
        result.setNotes(expense.getNotes());
        result.setTime(expense.getTime());
        result.setSrvInsTime(expense.getSrvInsTime());
        result.setProjectGuid(expense.getProjectGuid());
        return result;
    }

    /**
     * There is no null check, so a null payment throws NullPointerException. Neither id nor edited
     * is carried into the DTO.
     */
    public static PaymentDto convert(Payment payment) {
        PaymentDto result = new PaymentDto();
        result.setAmount(payment.getAmount());
        result.setCurrency(payment.getCurrency());
        result.setGuid(payment.getGuid());
        result.setNotes(payment.getNotes());
        result.setTimeTs(payment.getTimeTs());
        result.setSrvInsTime(payment.getSrvInsTime());
        result.setExpenseGuid(payment.getExpenseGuid());
        return result;
    }

    /**
     * Returns null for null input. The new Project gets the listed fields, but edited is left
     * unset.
     */
    public static Project convert(ProjectDto project) {
        if (project == null)
            return null;
        Project result = new Project();
        result.setGuid(project.getGuid());
        result.setStartTs(project.getStartTs());
        result.setEndTs(project.getEndTs());
        result.setExpectedCost(project.getExpectedCost());
        result.setLat(project.getLat());
        result.setLon(project.getLon());
        result.setName(project.getName());
        result.setNotes(project.getNotes());
        result.setStatus(project.getStatus());
        result.setSrvInsTime(project.getSrvInsTime());
        return result;
    }

    /**
     * The group is copied as it stands, so a "NO GROUP" placeholder from the entity-to-DTO step
     * stays as a real group name.
     */
    public static Expense convert(ExpenseDto expense) {
        if (expense == null)
            return null;
        Expense result = new Expense();
        result.setCurrency(expense.getCurrency());
        result.setFullValue(expense.getFullValue());
        result.setGroup(expense.getGroup());
        result.setGuid(expense.getGuid());
        result.setName(expense.getName());
        result.setQuantity(expense.getQuantity());
        result.setNotes(expense.getNotes());
        result.setTime(expense.getTime());
        result.setSrvInsTime(expense.getSrvInsTime());
        result.setProjectGuid(expense.getProjectGuid());
        return result;
    }

    /**
     * Returns null for null input. The new Payment has no id and no edited value set.
     */
    public static Payment convert(PaymentDto payment) {
        if (payment == null)
            return null;
        Payment result = new Payment();
        result.setAmount(payment.getAmount());
        result.setCurrency(payment.getCurrency());
        result.setGuid(payment.getGuid());
        result.setNotes(payment.getNotes());
        result.setTimeTs(payment.getTimeTs());
        result.setSrvInsTime(payment.getSrvInsTime());
        result.setExpenseGuid(payment.getExpenseGuid());
        return result;
    }
}

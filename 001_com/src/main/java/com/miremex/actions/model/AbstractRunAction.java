/*
 * Base for actions that run an experiment, either directly or from a drop-down menu built from a
 * list of recently launched experiments. That list is static, so every instance shares it, and its
 * newest entry is at the end. addLastLaunchedExperiment moves an entry to the end and saves the
 * ids to the preference store, and fillMenu reloads them when the list is empty. A workspace
 * listener drops entries whose experiment or model is removed, or which become excluded from
 * build. Subclasses only implement perform, which both runWithEvent and the menu items call.
 */
package com.miremex.actions.model;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ErrorMessages;
import com.miremex.ui.ActionStrings;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class AbstractRunAction extends AbstractSimpleAction implements IMenuCreator {

    /**
     * These are the menus returned by the two getMenu overloads; each one is disposed and replaced
     * on the next call of the same overload.
     */
    private Menu menu;
    private Menu controlMenu;

    /**
     * Список последних запущенных экспериментов.
     */
    protected static List<IExperiment> listLastLaunchedExperiments = new LinkedList<>();

    /**
     * Holds one contribution item per experiment, so the item for a removed or excluded experiment
     * can be found and disposed.
     */
    private final Map<IExperiment, ActionContributionItem> experimentItems = new HashMap<>();

    private PropertyChangeListener propertyListener = null;

    public AbstractRunAction() {
        super();
        init();
    }

    public AbstractRunAction(IWorkbenchWindow window) {
        super(window, AS_DROP_DOWN_MENU);
        init();
    }

    protected void init() {
        init(this);
    }

    /**
     * Makes this object the menu creator of the given action, so the same drop-down can be
     * attached to another action.
     */
    protected void init(IAction action) {
        action.setMenuCreator(this);
        synchronized (this) {
            // The null check inside the synchronized block registers the listener at most once per
            // instance, even if init is called again. It handles three cases, each of which
            // removes the entry from the recent list, resets the run and debug titles and disposes
            // the item: an experiment is removed, a model is removed (all of its experiments), or
            // an experiment's exclude-from-build flag becomes true.
            if (propertyListener == null) {
                propertyListener = e -> {
                    if (e.getPropertyName().equals("Child removed")) {
                        Object oldValue = e.getOldValue();
                        if (oldValue instanceof IExperiment) {
                            listLastLaunchedExperiments.remove(oldValue);
                            resetTitles();
                            disposeExperimentItem((IExperiment) oldValue);
                        } else if (oldValue instanceof Model) {
                            ((Model) oldValue).getAllExperiments().forEach(experiment -> {
                                listLastLaunchedExperiments.remove(experiment);
                                resetTitles();
                                disposeExperimentItem(experiment);
                            });
                        }
                    } else if (e.getPropertyName().equals("Exclude From Build")) {
                        if (e.getSource() instanceof IExperiment && Boolean.TRUE.equals(e.getNewValue())) {
                            IExperiment source = (IExperiment) e.getSource();
                            listLastLaunchedExperiments.remove(source);
                            resetTitles();
                            disposeExperimentItem(source);
                        }
                    }
                };
                MiremexWorkspace.getWorkspace().addPropertyChangeListener(propertyListener);
            }
        }
        // Each initialisation also prunes recent entries whose model is no longer open.
        removeClosedModelExperiments();
    }

    @Override
    public Menu getMenu(Menu parent) {
        // Disposing the previous menu before creating the new one keeps at most one live menu per
        // overload.
        if (menu != null) {
            menu.dispose();
        }
        menu = new Menu(parent);
        attachMenuListener(menu);
        fillMenu(menu);
        return menu;
    }

    /**
     * Fills the menu in two sections. The first holds the recent experiments, newest first, or a
     * disabled placeholder when there are none. After a separator comes every other experiment of
     * each open model that is not excluded from build. For example, with a recent list [A, B] and
     * workspace experiments A, B and C, the menu reads B, A, separator, C.
     */
    private void fillMenu(Menu menu0) {
        //update "listLastLaunchedExperiments"
        List<IExperiment> list = listLastLaunchedExperiments;
        if (list.isEmpty()) {
            // The list is loaded only while it is empty, so the first menu shown restores the
            // saved entries.
            list.addAll(loadLastLaunchedExperiments());
        }
        // remove closed models from the list
        removeClosedModelExperiments();

        if (!list.isEmpty()) {
            ActionContributionItem contributionItem;
            // Starting the iterator at size and walking backwards puts the last-added, and so
            // newest, experiment at the top.
            for (ListIterator<IExperiment> iter = list.listIterator(list.size()); iter.hasPrevious(); ) {
                // most recently launched first
                contributionItem = createExperimentItem(iter.previous());
                contributionItem.fill(menu0, -1);
            }
        } else {
            MenuItem menuItem = new MenuItem(menu0, SWT.NONE);
            menuItem.setText(ActionStrings.noLastLaunchedExperiments);
            menuItem.setEnabled(false);
        }
        // The separator is added only before the first extra experiment, so no stray separator
        // appears when every experiment is already recent or excluded.
        boolean firstExperiment = false;

        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        if (workspace != null) {
            for (Model model : (Collection<Model>) (Collection) workspace.getModels()) {
                for (Iterator<?> experimentsIter = new JointCollection(model.getSimulationExperiments(),
                        model.getOptimizationExperiments(), model.getParamVariationExperiments(),
                        model.getCompareRunsExperiments(), model.getCustomExperiments()).iterator();
                     experimentsIter.hasNext(); ) {
                    IExperiment experiment = (IExperiment) experimentsIter.next();
                    if (((AbstractModelElement) experiment).isExcludeFromBuild() || list.contains(experiment)) {
                        continue;
                    }
                    ActionContributionItem experimentItem = createExperimentItem(experiment);
                    if (!firstExperiment) {
                        new Separator().fill(menu0, -1);
                        firstExperiment = true;
                    }
                    experimentItem.fill(menu0, -1);
                }
            }
        }
    }

    /**
     * Wraps the experiment in an action that calls perform on it, labelled "model / experiment"
     * and given an icon by experiment type; any type other than optimization, parameter variation
     * or compare runs gets the simulation icon.
     */
    private ActionContributionItem createExperimentItem(final IExperiment experiment) {
        Action runLastExperimentAction = new Action() {
            @Override
            public void run() {
                perform(experiment);
            }
        };
        runLastExperimentAction.setText(experiment.getModel().getName() + " / " + experiment.getName());
        runLastExperimentAction.setImageDescriptor(
                im.findImage(experiment instanceof OptimizationExperiment ? "icons/obj16/OptimizationExperiment_obj.gif" :
                        experiment instanceof ParamVariationExperiment ? "icons/obj16/ParamVariationExperiment_obj.gif" :
                        experiment instanceof CompareRunsExperiment ? "icons/obj16/CompareRunsExperiment_obj.gif" :
                        "icons/obj16/SimulationExperiment_obj.gif"));
        ActionContributionItem item = new ActionContributionItem(runLastExperimentAction);
        // Disposing any earlier item for the same experiment before storing the new one keeps the
        // map at one live item per experiment.
        disposeExperimentItem(experiment);
        experimentItems.put(experiment, item);
        return item;
    }

    private void disposeExperimentItem(IExperiment experiment) {
        if (experimentItems.containsKey(experiment)) {
            experimentItems.get(experiment).dispose();
            experimentItems.remove(experiment);
        }
    }

    private void attachMenuListener(Menu theMenu) {
        theMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(MenuEvent e) {
                // Every time the menu opens, its items are disposed and rebuilt, so it reflects
                // experiments launched, removed or excluded since the menu was created.
                MenuItem[] items = ((Menu) e.widget).getItems();
                for (int i = 0; i < items.length; i++) {
                    items[i].dispose();
                }
                fillMenu(theMenu);
            }
        });
    }

    @Override
    public Menu getMenu(Control parent) {
        if (controlMenu != null) {
            controlMenu.dispose();
        }
        controlMenu = new Menu(parent);
        attachMenuListener(controlMenu);
        fillMenu(controlMenu);
        return controlMenu;
    }

    /**
     * Проверка "списка последних запущенных "экспериментов" после закрытия модели.
     */
    private static void removeClosedModelExperiments() {
        // An entry stays only if its model is still among the workspace models; removal goes
        // through the iterator, so entries can be dropped while walking the list.
        List<IExperiment> list = listLastLaunchedExperiments;
        Iterator<IExperiment> iter = list.iterator();
        if (list.isEmpty()) {
            return;
        }
        Model model;
        while (iter.hasNext()) {
            model = iter.next().getModel();
            if (!MiremexWorkspace.getWorkspace().getModels().contains(model)) {
                iter.remove();
            }
        }
    }

    /**
     * An experiment already in the list is moved to the end rather than added twice, so the list
     * holds each experiment once with the newest last; for example, [A, B, C] plus A becomes [B,
     * C, A]. Every call also resets the titles and saves the whole list.
     */
    public static final void addLastLaunchedExperiment(IExperiment experiment) {
        List<IExperiment> list = listLastLaunchedExperiments;
        if (list.contains(experiment)) {
            list.remove(experiment);
            list.add(experiment);
        } else {
            list.add(experiment);
        }
        resetTitles();
        saveLastLaunchedExperiments();
    }

    /**
     * Writes the ids under keys numbered from 0 in list order, then resets the key just past the
     * last one to its default so that the loader stops there. With three entries, keys 0 to 2 hold
     * ids and key 3 is reset.
     */
    private static void saveLastLaunchedExperiments() {
        List<IExperiment> list = listLastLaunchedExperiments;
        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        Integer i = 0;
        for (Iterator<IExperiment> iter = list.iterator(); iter.hasNext(); i++) {
            IExperiment e = iter.next();
            store.setValue("com.miremex.experiment" + i.toString(), e.getId());
        }
        store.setToDefault("com.miremex.experiment" + i.toString());
    }

    private static List<IExperiment> loadLastLaunchedExperiments() {
        List<IExperiment> list = new LinkedList<>();
        List<IExperiment> experiments = collectWorkspaceExperiments();
        if (experiments == null) {
            return list;
        }
        Map<Long, IExperiment> ids = new HashMap<>();
        for (IExperiment e : experiments) {
            ids.put(((AbstractModelElement) e).getId(), e);
        }

        IPreferenceStore store = MireMexPreferences.getPreferenceStore();
        Long experimentIdPref;
        Integer i = 0;
        // Keys are read from 0 onward until one yields 0. Ids that match no experiment now in the
        // workspace are skipped, but reading continues, so the saved order is kept for the rest.
        for (Boolean readNext = true; readNext; i++) {
            experimentIdPref = store.getLong("com.miremex.experiment" + i.toString());
            if (experimentIdPref != 0) {
                if (ids.containsKey(experimentIdPref)) {
                    list.add(ids.get(experimentIdPref));
                }
            } else {
                readNext = false;
            }
        }
        return list;
    }

    private static List<IExperiment> collectWorkspaceExperiments() {
        List<IExperiment> experiments = new LinkedList<>();
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        if (workspace != null) {
            for (Model model : (Collection<Model>) (Collection) workspace.getModels()) {
                experiments.addAll(new JointCollection(model.getSimulationExperiments(),
                        model.getOptimizationExperiments(), model.getParamVariationExperiments(),
                        model.getCompareRunsExperiments(), model.getCustomExperiments()));
            }
        }
        // Returns null instead of an empty list when there are no experiments; the loader then
        // returns an empty list.
        return experiments.isEmpty() ? null : experiments;
    }

    /**
     * Called after every change to the recent list so that both the run and the debug action reset
     * their titles.
     */
    private static void resetTitles() {
        RunExperimentAction.resetTitle();
        DebugExperimentAction.resetTitle();
    }

    /**
     * Pending changes are applied first. The newest recent experiment is run if there is one.
     * Otherwise the first experiment not excluded from build across all open models is run. If
     * there is none, a click on a toolbar item opens the drop-down menu below the item, and any
     * other trigger shows an information dialog.
     */
    public final void runWithEvent(Event e) {
        ActionUtilities.applyChanges();
        List<IExperiment> lastLaunched = listLastLaunchedExperiments;
        if (!lastLaunched.isEmpty()) {
            int size = lastLaunched.size();
            perform(listLastLaunchedExperiments.get(size - 1));
        } else {
            MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
            IExperiment experiment = workspace == null ? null : findFirstBuildable((Collection) workspace.getModels());
            if (experiment != null) {
                perform(experiment);
            } else {
                if (e.widget instanceof ToolItem) {
                    ToolItem toolItem = (ToolItem) e.widget;
                    controlMenu = getMenu(((ToolItem) e.widget).getParent());
                    final Rectangle bounds = toolItem.getBounds();
                    // The item's bottom-left corner is converted from toolbar coordinates to
                    // display coordinates, the form setLocation takes.
                    Point p = toolItem.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
                    controlMenu.setLocation(p.x, p.y);
                    controlMenu.setVisible(true);
                } else {
                    MessageDialog.openInformation(null, ErrorMessages.noExperimentTitle, ErrorMessages.noExperimentMessage);
                }
            }
        }
    }

    private static IExperiment findFirstBuildable(Collection<Model> models) {
        return findFirstBuildable(models
                .stream()
                .flatMap(model -> model.getAllExperiments().stream())
                .collect(Collectors.toList()));
    }

    /**
     * Returns the first experiment not excluded from build, or null if there is none. The loop
     * stops once a second such experiment is met and still returns the first one.
     */
    private static IExperiment findFirstBuildable(List<IExperiment> experiments) {
        IExperiment experiment = null;
        for (IExperiment expIter : experiments) {
            if (!((AbstractModelElement) expIter).isExcludeFromBuild()) {
                if (experiment != null) {
                    return experiment;
                }
                experiment = expIter;
            }
        }
        return experiment;
    }

    /**
     * The model's experiments are searched first, then its custom experiments.
     */
    public static IExperiment getExperimentToRun(Model model) {
        List<IExperiment> experiments = new LinkedList<>(model.getExperiments());
        experiments.addAll(model.getCustomExperiments());
        return findFirstBuildable(experiments);
    }

    @Override
    public void dispose() {
        // TODO: remove listener from MiremexWorkspace
    }

    /**
     * Runs the given experiment; runWithEvent and each menu item call it.
     */
    protected abstract void perform(IExperiment experiment);

}

/*
 * Check-box action that toggles one workbench view in a window and keeps its check mark in step
 * with whether that view is open. The constructor wires window listeners: page activation
 * refreshes the mark, and opened or closed pages add or remove the action as a part listener. For
 * two particular build codes, perspective events also refresh the mark and prune unused action
 * sets. The static showView helpers hold the show-or-hide decision and need no instance.
 */
package com.miremex.actions.view;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.ui.BuildInfo;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.IIntroPart;

public class ShowViewAction extends Action implements IPartListener2 {

    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    protected final IWorkbenchWindow window;

    protected final String viewId;

    public ShowViewAction(String text, String imageName, String id, IWorkbenchWindow window) {
        super(text, AS_CHECK_BOX);

        this.window = window;
        viewId = id;
        // The action id is the view id with "Show" appended, e.g. view "a.b.View" gives
        // "a.b.ViewShow".
        setId(viewId + "Show");
        setImageDescriptor(imageManager.findImage(imageName, ImageManager.ImageType.VIEW));

        if (BuildInfo.getVersionCode() == 74 || BuildInfo.getVersionCode() == 1232) {
            window.addPerspectiveListener(new IPerspectiveListener() {
                @Override
                public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                    updateCheckedState();
                }

                @Override
                public void perspectiveActivated(IWorkbenchPage page,
                        IPerspectiveDescriptor perspective) {
                    updateCheckedState();
                    // removal of our actionSets
                    MireMexWorkbenchWindowAdvisor.removeUnusedActionSets(page);
                }
            });
        }

        window.addPageListener(new IPageListener() {
            @Override
            public void pageActivated(IWorkbenchPage page) {
                updateCheckedState();
            }

            @Override
            public void pageClosed(IWorkbenchPage page) {
                page.removePartListener(ShowViewAction.this);
            }

            @Override
            public void pageOpened(IWorkbenchPage page) {
                page.addPartListener(ShowViewAction.this);
            }
        });
    }

    protected void updateCheckedState() {
        IWorkbenchPage activePage = window.getActivePage();
        // With no active page the check mark is left as it was.
        if (activePage != null) {
            setChecked(activePage.findView(viewId) != null);
        }
    }

    @Override
    public void run() {
        // With activate and show both true, an open view that the intro did not cover is hidden,
        // so repeated runs toggle the view.
        showView(window, viewId, true);
    }

    public static boolean showView(IWorkbenchWindow window, String viewId, boolean activate) {
        return showView(window, viewId, activate, true);
    }

    /**
     * Returns true only when the view was shown; hiding, a missing active page and a
     * PartInitException, which is logged, all return false.
     */
    public static boolean showView(IWorkbenchWindow window, String viewId, boolean activate, boolean show) {
        IWorkbenchPage page = window.getActivePage();
        if (page != null) {
        	// Any open intro is closed first; introActive records whether it sat on this same
        	// page, and if so the view is shown rather than hidden. Failures while closing are
        	// logged and the method carries on.
        	boolean introActive = false;
        	try {
	        	IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
				IIntroPart intro = introManager.getIntro();
				if (intro != null) {
					introActive = intro.getIntroSite().getPage().equals(page);
					introManager.closeIntro(intro);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(e);
			}
            IViewPart view = page.findView(viewId);
            // Shows the view if the intro covered the page, show is false, the view is not open,
            // or activate is false and the open view is not visible; otherwise hides it. So
            // activate false hides a visible view but reveals one behind another tab.
            if (introActive || !show || view == null || !activate && !page.isPartVisible(view)) {
                try {
                    IWorkbenchPart activePart = page.getActivePart();
                    // VIEW_VISIBLE brings the view up without activating it, which is why the
                    // previously active part is captured first.
                    IViewPart viewPart = page.showView(viewId, null, IWorkbenchPage.VIEW_VISIBLE);
                    // if other view in stack is active, mark new view as active
                    if (activePart instanceof IViewPart) {
                        // The new view is activated only when it shares a stack with the
                        // previously active view; otherwise that part keeps focus.
                        IViewPart[] viewStack = page.getViewStack((IViewPart) activePart);
                        for (IViewPart view1 : viewStack) {
                            if (view1 == viewPart)
                                page.activate(viewPart);
                        }
                    }
                    return true;
                }
                catch (PartInitException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
            else {
                page.hideView(view);
            }
        }
        return false;
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        // Only events for this action's own view id change the check mark.
        if (partRef.getId().equals(viewId)) {
            setChecked(false);
        }
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(viewId)) {
            setChecked(true);
        }
    }

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) { }

	@Override
	public void partActivated(IWorkbenchPartReference partRef) { }

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) { }

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) { }

	@Override
	public void partVisible(IWorkbenchPartReference partRef) { }

	@Override
	public void partHidden(IWorkbenchPartReference partRef) { }

}

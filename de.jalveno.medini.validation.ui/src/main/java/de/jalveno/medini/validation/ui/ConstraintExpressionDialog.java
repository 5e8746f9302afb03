/*
 * Lets the user edit an OCL constraint's context class, expression, severity, description,
 * identifier, message and live or batch mode, and writes these back into the given Constraint only
 * when OK is pressed. createDialogArea fills the widgets from the Constraint. Edits to the target,
 * expression, name or message then run checkValues, which validates the fields and re-parses the
 * expression through a ConstraintContentAssistContext. The same context also feeds content assist
 * in the source viewer. create runs a final check once all widgets exist, and close deactivates
 * the content assist command handler registered while the area was built.
 */
package de.jalveno.medini.validation.ui;

import OCLConstraints.Constraint;
import OCLConstraints.ConstraintMode;
import OCLConstraints.ConstraintSeverity;
import OCLConstraints.ConstraintTarget;
import OCLConstraints.OclConstraintsPackage;

import de.jalveno.medini.qvt.ui.contentassist.QVTCompletionProcessor;
import de.jalveno.medini.qvt.ui.simpleviewer.QVTDisplayViewerConfiguration;
import de.jalveno.medini.qvt.ui.simpleviewer.QVTSourceViewer;
import de.jalveno.medini.util.eclipse.core.nls.MediniMessagesUtil;
import de.jalveno.medini.validation.parser.MediniOCLModelConstraint;
import de.jalveno.medini.validation.util.ConstraintUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.validation.model.Category;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

public class ConstraintExpressionDialog extends StatusDialog {

	/**
	 * Becomes true only after create has run its first check, so checkValues skips resizing while
	 * the dialog is still being built, including the check fired when the document text is first
	 * set.
	 */
	private boolean isCreated = false;
	private SourceViewer fSnippetViewer;
	private Button fLiveMode;
	private Combo fSeverity;
	private Combo fTarget;
	private Text fDescription;
	private Text fName;
	private Text fMessage;
	private IContentAssistProcessor fCompletionProcessor;
	private IHandler fHandler;
	private IHandlerService fHandlerService;
	/**
	 * Kept so close can deactivate exactly the handler activated in createDialogArea.
	 */
	private IHandlerActivation fActivation;
	/**
	 * Edited in place by okPressed; cancelling leaves it unchanged.
	 */
	private Constraint constraintExpression;
	private List<EClass> validTargets;
	private List<EPackage> metaModels;
	private List<String> namespaceUris;
	/**
	 * Shared by the completion processor and checkValues; its class context follows the target
	 * combo.
	 */
	private ConstraintContentAssistContext contentAssist;
	private EObject scope;
	/**
	 * Used with scope only for the duplicate-identifier lookup; both are null when the shorter
	 * constructor is used.
	 */
	private Category category;
	private boolean editDialog;

	public ConstraintExpressionDialog(Shell parent, Constraint constraintExpression, boolean editDialog, List<EClass> validTargets, List<EPackage> metaModels, List<String> namespaceUris) {
		// Passes null scope and category, so constraintWithIdExists searches with nulls.
		this(parent, null, null, constraintExpression, editDialog, validTargets, metaModels, namespaceUris);
	}

	/**
	 * 
	 * @param parent
	 * @param scope
	 * @param category
	 * @param constraintExpression
	 * @param editDialog
	 * @param validTargets
	 * @param metaModels
	 * @param namespaceUris
	 */
	public ConstraintExpressionDialog(Shell parent, EObject scope, Category category, Constraint constraintExpression, boolean editDialog, List<EClass> validTargets,
			List<EPackage> metaModels, List<String> namespaceUris) {
		super(parent);
		this.scope = scope;
		this.category = category;

		this.constraintExpression = constraintExpression;

		this.validTargets = validTargets;
		this.metaModels = metaModels;
		this.namespaceUris = namespaceUris;
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		this.editDialog = editDialog;
		if (editDialog) {
			setTitle(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.title.edit", ConstraintExpressionDialog.class));
		} else {
			setTitle(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.title.add", ConstraintExpressionDialog.class));
		}
		// Attaches the help context to the parent shell, not to this dialog's own shell.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "de.jalveno.analyze.doc.constraints_definition"); //$NON-NLS-1$

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Font font = parent.getFont();
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd);

		// target
		Label label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.contextClass", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fTarget = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
		fTarget.setVisibleItemCount(20);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fTarget.setLayoutData(gd);
		fTarget.setFont(font);

		// maybe empty container
		List<String> targets = new ArrayList<String>();
		// The empty first item means no context class; okPressed stores no target when it is
		// chosen.
		targets.add("");
		for (EClass target : validTargets) {
			targets.add(MediniOCLModelConstraint.getContextString(target));
		}
		fTarget.setItems(targets.toArray(new String[0]));
		String targetText = "";
		// Only the last target's class name survives the loop; a constraint with no targets leaves
		// the combo text empty.
		for (ConstraintTarget ct : constraintExpression.getTarget()) {
			targetText = ct.getClass_();
		}
		// The text is set before the modify listener is added, so the listener does not fire here
		// while contentAssist is still null.
		fTarget.setText(targetText);
		fTarget.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The class context is updated before checkValues so the re-parse binds self to
				// the newly chosen class.
				contentAssist.setClassContext(ConstraintUtils.findClass(fTarget.getText(), namespaceUris));
				checkValues();
			}
		});

		// snippet viewer
		label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.oclExpression", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fSnippetViewer = new QVTSourceViewer(container, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		fSnippetViewer.setInput(ConstraintExpressionDialog.class);
		IDocument document = new Document();
		// Created after the combo text is set, so the initial self type comes from the stored
		// target; findClass resolves the name against namespaceUris.
		contentAssist = new ConstraintContentAssistContext(metaModels, ConstraintUtils.findClass(fTarget.getText(), namespaceUris));
		fCompletionProcessor = new QVTCompletionProcessor(contentAssist);
		fSnippetViewer.configure(new QVTDisplayViewerConfiguration() {

			@Override
			public IContentAssistProcessor getContentAssistantProcessor() {
				return fCompletionProcessor;
			}
		});
		fSnippetViewer.setEditable(true);
		fSnippetViewer.setDocument(document);
		// Added before the text is loaded, so setting the document at the end of layout triggers
		// checkValues; fName is still null then, so that first check reports the invalid-ID error
		// until create checks again.
		document.addDocumentListener(new IDocumentListener() {

			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			public void documentChanged(DocumentEvent event) {
				checkValues();
			}
		});

		/* Set font */
		fSnippetViewer.getTextWidget().setFont(JFaceResources.getTextFont());

		/* Configure layout */
		Control control = fSnippetViewer.getControl();
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = convertHeightInCharsToPixels(10);
		gd.widthHint = convertWidthInCharsToPixels(80);
		control.setLayoutData(gd);

		// Loading the stored expression fires the document listener registered above.
		fSnippetViewer.getDocument().set(constraintExpression.getConstraintExpression());

		// severity
		label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.severity", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fSeverity = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fSeverity.setLayoutData(gd);
		fSeverity.setFont(font);
		fSeverity.setItems(new String[] { MediniMessagesUtil.getString("ConstraintExpressionDialog.validationNote", ConstraintExpressionDialog.class),
				MediniMessagesUtil.getString("ConstraintExpressionDialog.validationWarn", ConstraintExpressionDialog.class),
				MediniMessagesUtil.getString("ConstraintExpressionDialog.validationError", ConstraintExpressionDialog.class) });
		/* Select default item */
		fSeverity.setText(fSeverity.getItem(constraintExpression.getSeverity().getValue()));

		// description
		label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.description", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fDescription = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fDescription.setLayoutData(gd);
		fDescription.setFont(font);
		fDescription.setText(constraintExpression.getDescription() != null ? constraintExpression.getDescription() : "");

		// name
		label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.id", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fName = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fName.setLayoutData(gd);
		fName.setFont(font);
		// Set before its listener is added, so loading the identifier does not trigger a check.
		fName.setText(constraintExpression.getMediniIdentifier());
		fName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkValues();
			}
		});

		// message
		label = new Label(container, SWT.NONE);
		label.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.message", ConstraintExpressionDialog.class));
		gd = new GridData(GridData.BEGINNING);
		label.setLayoutData(gd);
		label.setFont(font);
		fMessage = new Text(container, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fMessage.setLayoutData(gd);
		fMessage.setFont(font);
		fMessage.setText(constraintExpression.getMessage() != null ? constraintExpression.getMessage() : "");
		fMessage.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkValues();
			}
		});

		fLiveMode = new Button(container, SWT.CHECK | SWT.LEFT);
		fLiveMode.setText(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.liveMode", ConstraintExpressionDialog.class));
		fLiveMode.setFont(font);
		// Checked only for LIVE mode; okPressed stores BATCH whenever it is unchecked.
		fLiveMode.setSelection(constraintExpression.getMode() == ConstraintMode.LIVE);

		Dialog.applyDialogFont(container);
		/* Move focus to text field first */
		fSnippetViewer.getControl().setFocus();

		/* Register content assist command */
		fHandler = new AbstractHandler() {
			@Override
			public Object execute(ExecutionEvent event) throws ExecutionException {
				fSnippetViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				return null;
			}
		};
		fHandlerService = PlatformUI.getWorkbench().getAdapter(IHandlerService.class);
		// Binds the handler under the platform's content assist command id, so the usual key
		// binding opens proposals in the OCL editor.
		fActivation = fHandlerService.activateHandler("org.eclipse.ui.edit.text.contentAssist.proposals", fHandler);

		return container;
	}

	// Save OCL Condition
	@Override
	protected void okPressed() {
		// mode
		constraintExpression.setMode(fLiveMode.getSelection() ? ConstraintMode.LIVE : ConstraintMode.BATCH);
		// expression
		constraintExpression.setConstraintExpression(fSnippetViewer.getDocument().get());
		// severity
		for (int severityIndex = 0; severityIndex < fSeverity.getItemCount(); severityIndex++) {
			// Finds the index of the selected text among the items; choosing the third item stores
			// ConstraintSeverity.get(2). If nothing matches, the severity stays as it was.
			if (fSeverity.getText().equals(fSeverity.getItem(severityIndex))) {
				constraintExpression.setSeverity(ConstraintSeverity.get(severityIndex));
			}
		}
		// description
		constraintExpression.setDescription(fDescription.getText());
		// identifier
		constraintExpression.setMediniIdentifier(fName.getText());
		// problem message
		constraintExpression.setMessage(fMessage.getText());

		// target
		constraintExpression.getTarget().clear();
		// don't save single container class
		if (!"".equals(fTarget.getText())) {
			// The target list was cleared just above, so at most one ConstraintTarget holding the
			// class name is saved.
			ConstraintTarget constraintTarget = OclConstraintsPackage.eINSTANCE.getOclConstraintsFactory().createConstraintTarget();
			constraintTarget.setClass(fTarget.getText());
			constraintExpression.getTarget().add(constraintTarget);
		}
		// Closes the dialog with the OK return code after all fields are written.
		super.okPressed();
	}

	// Checking each value and all values.
	private void checkValues() {
		// The checks run in order and only the first failing one sets the status; a blank name
		// hides a parse error in the expression.
		StatusInfo status = new StatusInfo();
		// The null check covers calls made while the dialog area is still being built and fName
		// does not exist yet.
		if (fName == null || fName.getText() == null || fName.getText().trim().length() == 0) {
			status.setError(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.invalidID", ConstraintExpressionDialog.class));
		} else if (!isEditDialogAndCurrentId(fName.getText()) && (constraintWithIdExists(fName.getText()))) {
			status.setError(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.duplicatedID", ConstraintExpressionDialog.class));
		} else if (fSnippetViewer != null && fSnippetViewer.getDocument().get().trim().length() == 0) {
			// An error with empty text blocks OK without showing a message for an empty
			// expression.
			status.setError("");
		} else if (fMessage != null && fMessage.getText().trim().length() == 0) {
			status.setError(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.messageEmpty", ConstraintExpressionDialog.class));
		} else if (fName != null && fName.getText().trim().length() == 0) {
			status.setError(MediniMessagesUtil.getString("ConstraintExpressionDialog.constraintDialog.nameEmpty", ConstraintExpressionDialog.class));
		} else if (contentAssist != null && fSnippetViewer != null) {
			// Re-parses the whole expression with the selected context prepended on every call;
			// null means the analyser reported no errors.
			String msg = contentAssist.getErrorMessage(fSnippetViewer.getDocument());
			if (msg != null) {
				status.setError(msg);
			}
		}
		// StatusDialog shows the message and disables OK while the status is an error.
		updateStatus(status);

		// good place to resize the dialog
		if (isCreated) {
			// The width and height hints are reset to the viewer's current client area, so
			// getInitialSize recomputes around the present size and the shell keeps its position,
			// constrained to the display.
			Rectangle bound = getShell().getBounds();
			StyledText control = fSnippetViewer.getTextWidget();
			if (control != null && (control.getLayoutData() instanceof GridData)) {
				Object layoutData = control.getLayoutData();
				Rectangle bounds = control.getClientArea();
				((GridData) layoutData).heightHint = bounds.height;
				((GridData) layoutData).widthHint = bounds.width - 3;
			}
			Point size = getInitialSize();
			getShell().setBounds(getConstrainedShellBounds(new Rectangle(bound.x, bound.y, size.x, size.y)));
		}
	}

	/**
	 * Returns true if the edit Dialog is used and the id is the current id.
	 * 
	 * @return true if the edit Dialog is used and the id is the current id.
	 */
	private boolean isEditDialogAndCurrentId(String id) {
		// In the edit dialog, an unchanged identifier is not counted as a duplicate of the
		// constraint itself.
		if (editDialog && id.equals(constraintExpression.getMediniIdentifier())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if a constraint with the given id exists.
	 * 
	 * @return true if a constraint with the given id exists., otherwise false.
	 */
	private boolean constraintWithIdExists(String id) {
		// Looks the identifier up within the given scope and category.
		if (ConstraintUtils.findConstraint(scope, category, id) != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean close() {
		// Deactivates the content assist binding before closing so it does not outlive the dialog.
		fHandlerService.deactivateHandler(fActivation);
		return super.close();
	}

	@Override
	public void create() {
		// super.create builds the widgets and sizes the shell; only then can checkValues see every
		// field and set the initial status.
		super.create();
		checkValues();
		isCreated = true;
	}
}

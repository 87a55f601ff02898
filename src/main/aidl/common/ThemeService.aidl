package common;

// The home launcher's theme service, bound through the action app.cobo.launcher.remote_service.
interface ThemeService {
    String getCurrentPkg();
    void resetTheme();
    void applyTheme(String pkg);
}

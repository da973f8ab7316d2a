package app.core;

/**
 * Keeps the parts of the colour picker in step: kind 0 takes the colour picked in the centre of
 * the wheel, 1 follows the gradient, 2 the wheel, 3 the alpha bar.
 */
public final class ColorChannelListener implements Marker5, IntResultCallback {
    public final ColorPickerDialog dialog;
    public final int kind;

    public ColorChannelListener(ColorPickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    public final void onColorSelected(int color) {
        dialog.setColor(color, false);
        if (dialog.listener != null)
            dialog.listener.onResult(color);
        dialog.dismiss();
    }

    @Override
    public final void onResult(int color) {
        switch (kind) {
            case 1:
                dialog.colorWheel.setInitialColor(color);
                dialog.alphaPicker.setInitialColor(color);
                break;
            case 2:
                dialog.colorGradient.setInitialColor(color);
                dialog.alphaPicker.setInitialColor(color);
                break;
            case 3:
                dialog.colorWheel.setInitialColor(color);
                dialog.colorGradient.setInitialColor(color);
                break;
            default:
                onColorSelected(color);
                return;
        }
        dialog.setColor(color, false);
    }
}

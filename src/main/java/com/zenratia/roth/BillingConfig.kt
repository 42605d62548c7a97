package com.zenratia.roth

/**
 * Единая конфигурация рустор-биллинга.
 * Три значения из RuStore Console. Правишь ТОЛЬКО здесь.
 */
object BillingConfig {
    // applicationId приложения в RuStore Console ("Приложение → Публикация").
    // Не package-имя.
    // Пусто => billing init пропускается (ensure() ниже проверяет blank()).
    const val consoleApplicationId = "YOUR_RUSTORE_CONSOLE_APP_ID"

    // product ID разового IAP ("Доходы → Управление товарами").
    const val productId = "float_premium"

    // deep-link-схема, куда РУСТОР возвращает после оплаты.
    const val deeplinkScheme = "roth-float-billing"
}
